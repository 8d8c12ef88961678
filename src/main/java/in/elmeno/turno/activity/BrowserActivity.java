/*
 * Shows one cached WebTab with an address bar: onCreate takes the first tab from TabCache,
 * creating it only when the cache is empty, and attaches it to this screen's container. Entering
 * an address loads it into that tab, and the coins button opens DetailsActivity, whose dialogs use
 * the context kept in activityContext.
 */
package in.elmeno.turno.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import in.elmeno.turno.R;
import in.elmeno.turno.cache.TabCache;
import in.elmeno.turno.web.WebTab;

public class BrowserActivity extends Activity {

    // The open browser, on which DetailsActivity shows its dialogs
    @SuppressLint("StaticFieldLeak")
    public static Context activityContext;

    WebTab tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        activityContext = this;

        if (TabCache.count() == 0) TabCache.addTab(new WebTab(this));
        tab = (WebTab) TabCache.getTab(0);
        // A view can have only one parent, so a tab still attached to an earlier browser's
        // container must be detached first, or addView throws.
        if (tab.getParent() != null) ((ViewGroup) tab.getParent()).removeView(tab);
        ((ViewGroup) findViewById(R.id.tabContainer)).addView(tab);

        TextView addressText = findViewById(R.id.addressEditText);
        addressText.setOnEditorActionListener((v, actionId, event) -> onAddressEntered(v));
        findViewById(R.id.coinsButton).setOnClickListener(this::onCoinsClick);
    }

    private boolean onAddressEntered(TextView addressText) {
        tab.loadUrl(URLUtil.guessUrl(addressText.getText().toString()));
        return true;
    }

    private void onCoinsClick(View view) {
        Intent intent = new Intent(this, DetailsActivity.class);
        startActivity(intent);
    }
}
