/*
 * Shows a user's page: the name in the NEWS_USER extra is percent-encoded with Uri.encode, so
 * "Ravi K" becomes "Ravi%20K", and the page loads in a WebView whose plain WebViewClient keeps
 * link navigation inside the view.
 */
package in.elmeno.turno.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.elmeno.turno.R;

public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        String newsUser = getIntent().getStringExtra("NEWS_USER");
        WebView webView = findViewById(R.id.userWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://app.example/user/?name=" + Uri.encode(newsUser));
    }
}
