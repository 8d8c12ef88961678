/*
 * Shows a single news image passed in through the NEWS_URL extra, with actions to zoom, open the
 * posting user's page, download the image or close, plus a banner ad. The extras are read once in
 * onCreate and kept in fields, and each click handler forwards the matching value to the next
 * screen or to Downloader.
 */
package in.elmeno.turno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import in.elmeno.turno.R;
import in.elmeno.turno.utils.Downloader;

public class ImageActivity extends AppCompatActivity {

    ImageView imageView;
    private String newsUrl, newsUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null and the click handlers pass them on as null.
        if (extras != null) {
            newsUrl = extras.getString("NEWS_URL");
            newsUser = extras.getString("NEWS_USER");
        }

        imageView = findViewById(R.id.imageView);
        ImageView downloadActionButton = findViewById(R.id.action_download);
        ImageView backActionButton = findViewById(R.id.action_back);
        Button viewAllButton = findViewById(R.id.action_view_all);

        // The placeholder appears while loading, and the same drawable stays in place if the load
        // fails.
        Picasso.with(this).load(newsUrl).placeholder(R.drawable.image_back).error(R.drawable.image_back).into(imageView);

        imageView.setOnClickListener(this::onZoomClick);
        viewAllButton.setOnClickListener(this::onUserClick);
        downloadActionButton.setOnClickListener(this::onDownloadClick);
        backActionButton.setOnClickListener(this::onCloseClick);

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void onZoomClick(View v) {
        Intent intent = new Intent(this, ZoomActivity.class);
        intent.putExtra("NEWS_URL", newsUrl);
        startActivity(intent);
    }

    private void onUserClick(View v) {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("NEWS_USER", newsUser);
        startActivity(intent);
    }

    private void onDownloadClick(View v) {
        Downloader.download(this, newsUrl, null, "image/*");
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes this screen and consumes the key; other keys go to the default handling.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
