/*
 * Shows the image at the NEWS_URL extra and lets a pinch scale it. Picasso loads the picture
 * asynchronously and shows image_back while loading and on failure. Every touch on the activity
 * goes to a ScaleGestureDetector, whose listener scales the view.
 */
package in.elmeno.turno.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.elmeno.turno.R;

public class ZoomActivity extends AppCompatActivity {

    ImageView imageView;
    private ScaleGestureDetector scaleDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);

        imageView = findViewById(R.id.zoomImageView);
        String newsUrl = getIntent().getStringExtra("NEWS_URL");
        Picasso.with(this).load(newsUrl).placeholder(R.drawable.image_back).error(R.drawable.image_back).into(imageView);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product to 1..5, so a pinch never shrinks the image below its
                // original size: at scale 4 a factor of 1.5 gives 6, stored as 5.
                float scale = Math.max(1f, Math.min(imageView.getScaleX() * detector.getScaleFactor(), 5f));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }
}
