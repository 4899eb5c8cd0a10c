package me.lanvania.total.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web page panel of DynamicFragment and BrowserFragment: a WebView that runs JavaScript, since
 * the fragments talk to their pages through addJavascriptInterface and injected scripts (the
 * browser's crawler). The fragments set the clients, the other settings and the layout.
 */
public class WebPanel extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public WebPanel(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
