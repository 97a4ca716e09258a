// Stand-in for Capacitor's BridgeActivity, whose Android library can't be had here: a plain
// Activity that shows the app's bundled web content (assets/public/index.html) in a WebView.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Real Capacitor serves bundled assets from localhost, not file URLs.
        webView.loadUrl("file:///android_asset/public/index.html");
        setContentView(webView);
    }
}
