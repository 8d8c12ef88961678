/*
 * Shows the signed-in user's passbook web page in a WebView, with pull-to-refresh and a back key
 * that returns to the details screen. onCreate reads the stored email, builds the page address
 * with it URL-encoded, and loads it. The progress callback hides the refresh spinner once loading
 * reaches 100, and a refresh gesture reloads the same address through loadPage. NewsWebClient
 * keeps followed links inside the view and swaps in a short reload prompt when a load fails.
 */
package in.elmeno.turno.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.elmeno.turno.R;
import in.elmeno.turno.utils.UserStore;

import java.util.HashMap;

public class DetailNews extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        UserStore userStore = new UserStore(this);
        HashMap<String,String> user = userStore.getUserDetails();
        String email=user.get("email");

        final String link="https://app.example/passbook/?email="+Uri.encode(email);
        webView=findViewById(R.id.mWebView);
        final SwipeRefreshLayout pullToRefresh=findViewById(R.id.swipe_refresh);

        // The spinner is switched on before the first load; only the chrome client's 100% progress
        // callback turns it off, for this load and for every refresh.
        pullToRefresh.setRefreshing(true);
        WebSettings webSettings=webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(false);
        webView.loadUrl(link);
        webView.setWebViewClient(new NewsWebClient());

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress==100){
                    pullToRefresh.setRefreshing(false);
                }
            }
        });
        pullToRefresh.setOnRefreshListener(()->loadPage(link));
    }

    private void loadPage(String link){
        webView.loadUrl(link);
    }

    private class NewsWebClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL in the same view keeps link navigation inside
            // this WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the page with a plain text prompt; a pull-down then calls loadPage with the
            // original address to retry.
            webView.loadData("Pull Down To Reload Again","text/html; charset=UTF-8",null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return openDetails();
        }
        return false;
    }

    private boolean openDetails() {
        Intent intent = new Intent(this, DetailsActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing DetailsActivity from the task stack,
        // closing the screens above it, instead of creating another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
