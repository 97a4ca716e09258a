/*
 * Checks that MainActivity loads the bundled index.html into its content view's WebView.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsBundledWebContent() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView page = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/public/index.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if it is not bundled, failing the test.
        main.getAssets().open("public/index.html").close();
    }
}
