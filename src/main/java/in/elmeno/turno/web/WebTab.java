package in.elmeno.turno.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.elmeno.turno.tab.Tab;

// A tab that shows its pages in itself
public class WebTab extends WebView implements Tab {

    public WebTab(Context context) {
        super(context);
        // Keeps link navigation inside the tab.
        setWebViewClient(new WebViewClient());
    }
}
