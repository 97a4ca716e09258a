/*
 * Launches the app's main activity and a headlines widget under Robolectric, then prints the URL
 * the activity's WebView last loaded and the widget's text lines. placeWidget creates the widget
 * in the shadow AppWidgetManager, and awaitLines polls that host until the widget stops showing
 * its updating state. The widget tests reuse both static helpers.
 */
package com.fenmetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Starts the app in Robolectric, its host here: mvn -q test -Dtest=AppHost [-Dheadlines.api=URL] */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The WebView is assumed to be the first child of the content view, so a different root
        // view makes this cast fail.
        WebView page = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(shadowOf(page).getLastLoadedUrl());
        System.out.println(String.join("\n", awaitLines(placeWidget())));
    }

    static ShadowAppWidgetManager widgetHost() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Like a real host, each update replaces the widget's views whole. */
    static int placeWidget() {
        // Without recreation each update would be applied onto the old views, so getViewFor could
        // show stale text.
        widgetHost().setAlwaysRecreateViewsDuringUpdate(true);
        return widgetHost().createWidget(HeadlinesWidgetProvider.class, R.layout.widget_headlines);
    }

    /** The widget's six lines, once its fetch has ended. */
    static List<String> awaitLines(int widgetId) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Polls up to 200 times, 50 ms apart (about 10 s), while nothing has been read or the
        // sixth line still reads "Updating…". On timeout it returns the last read, which may still
        // be the updating view. The layout must have at least six TextView children.
        for (int wait = 0; wait < 200 && (lines.isEmpty() || lines.get(5).equals("Updating…")); wait++) {
            Thread.sleep(50);
            ViewGroup root = (ViewGroup) widgetHost().getViewFor(widgetId);
            // Lines are rebuilt from scratch each pass because every update replaces the views.
            lines.clear();
            for (int i = 0; i < root.getChildCount(); i++) {
                lines.add(((TextView) root.getChildAt(i)).getText().toString());
            }
        }
        return lines;
    }
}
