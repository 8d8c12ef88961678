/*
 * Robolectric tests for browsing in the shared tab, TabCache ordering and cleanup, the passbook
 * page with its pull-to-reload, and the image screen's zoom, user-page, download and back actions.
 * Each test starts with an empty TabCache and a logged-in session with one stored user, so
 * LoginActivity forwards straight to the browser. Activities are chained by reading the intent
 * each one starts and building the next activity from it.
 */
package in.elmeno.turno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import in.elmeno.turno.activity.BrowserActivity;
import in.elmeno.turno.activity.DetailNews;
import in.elmeno.turno.activity.DetailsActivity;
import in.elmeno.turno.activity.ImageActivity;
import in.elmeno.turno.activity.LoginActivity;
import in.elmeno.turno.activity.UserActivity;
import in.elmeno.turno.activity.ZoomActivity;
import in.elmeno.turno.cache.TabCache;
import in.elmeno.turno.tab.Tab;
import in.elmeno.turno.utils.Session;
import in.elmeno.turno.utils.UserStore;
import in.elmeno.turno.web.WebTab;

import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The browser and its tabs, the passbook, and the image, zoom and user screens
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Clears any tabs left by an earlier test, since the counts below start from zero.
        TabCache.clearTabs();
        new Session(app).setLogin(true);
        // This row supplies the email that the passbook URL carries.
        new UserStore(app).addUser("Asha", "asha@example.com", "1000", "40", "0", "active");
    }

    @Test
    public void aSignedInStartBrowsesInOneTabAndReturnsFromTheCoinsScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The saved session makes LoginActivity forward and finish at once.
        assertTrue(login.isFinishing());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started(login)).setup().get();
        assertEquals(1, TabCache.count());
        WebTab tab = (WebTab) TabCache.getTab(0);
        assertSame(browser.findViewById(R.id.tabContainer), tab.getParent());

        EditText address = browser.findViewById(R.id.addressEditText);
        address.setText("example.com");
        // The editor action runs the address listener, and guessUrl adds the scheme and the
        // trailing slash.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com/", shadowOf(tab).getLastLoadedUrl());

        browser.findViewById(R.id.coinsButton).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started(browser)).setup().get();
        // The back key is consumed and starts the browser again.
        assertTrue(details.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        BrowserActivity back = Robolectric.buildActivity(BrowserActivity.class, started(details)).setup().get();
        assertEquals(1, TabCache.count());
        // The new browser reuses the cached tab, moving it out of the old container into its own.
        assertSame(back.findViewById(R.id.tabContainer), tab.getParent());
    }

    @Test
    public void tabCacheKeepsTabsInOrderAndStopsTheWebTabsItDrops() {
        Tab plain = new Tab() { };
        StoppingTab first = new StoppingTab(), second = new StoppingTab(), third = new StoppingTab();
        TabCache.addTab(first);
        TabCache.addTab(plain);
        // Inserting at 1 shifts plain to index 2.
        TabCache.insertTab(second, 1);
        assertEquals(3, TabCache.count());
        assertSame(second, TabCache.getTab(1));
        assertEquals(2, TabCache.indexOf(plain));

        // Replacing index 0 drops first; removing second moves plain back to 1; clearing then
        // drops third.
        TabCache.replaceTab(third, 0);
        assertSame(third, TabCache.getTab(0));
        TabCache.removeTab(second);
        assertEquals(1, TabCache.indexOf(plain));
        TabCache.clearTabs();
        assertEquals(0, TabCache.count());
        // Each WebTab that left the cache had pauseTimers called once and had its child views
        // removed.
        for (StoppingTab tab : new StoppingTab[] {first, second, third}) {
            assertEquals(1, tab.paused);
            assertEquals(0, tab.getChildCount());
        }
    }

    @Test
    public void passbookLoadsTheUsersPageAndReloadsOnAPull() {
        DetailsActivity details = Robolectric.setupActivity(DetailsActivity.class);
        details.findViewById(R.id.passbookButton).performClick();
        DetailNews passbook = Robolectric.buildActivity(DetailNews.class, started(details)).setup().get();
        WebView webView = passbook.findViewById(R.id.mWebView);
        // The stored email appears with its @ encoded as %40.
        String page = "https://app.example/passbook/?email=asha%40example.com";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // The client is driven directly: a link elsewhere, then a load error for the passbook page
        // itself, which replaces the page with the reload hint.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://app.example/other");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", page);
        assertEquals("Pull Down To Reload Again", shadowOf(webView).getLastLoadData().data);
        View pull = passbook.findViewById(R.id.swipe_refresh);
        // A touch moving from y 10 to y 400 pulls 390 pixels down, more than 64dp at any density
        // up to 6, so the swipe layout calls onRefresh.
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        // The refresh loads the passbook address again.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        assertTrue(passbook.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        Intent back = started(passbook);
        assertEquals(DetailsActivity.class.getName(), back.getComponent().getClassName());
        // Back from the passbook returns to the coins screen with CLEAR_TOP, so activities above
        // an existing DetailsActivity are closed.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void imageScreenShowsZoomsUserPageDownloadAndBack() {
        Intent intent = new Intent(app, ImageActivity.class).putExtra("NEWS_URL", "http://127.0.0.1:9/cat.png")
                .putExtra("NEWS_USER", "Ravi K");
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // The AdView keeps the AdRequest it was given as its tag, which shows that a banner was
        // requested.
        assertNotNull(((ImageView) image.findViewById(R.id.imageView)).getDrawable());
        assertTrue(image.findViewById(R.id.adView).getTag() instanceof AdRequest);

        image.findViewById(R.id.imageView).performClick();
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, started(image)).setup().get();
        assertNotNull(((ImageView) zoom.findViewById(R.id.zoomImageView)).getDrawable());

        image.findViewById(R.id.action_view_all).performClick();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, started(image)).setup().get();
        assertEquals("http://app.example/user/?name=Ravi%20K", shadowOf((WebView) user.findViewById(R.id.userWebView)).getLastLoadedUrl());

        image.findViewById(R.id.action_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request queued with DownloadManager carries the image URL unchanged.
        assertEquals(intent.getStringExtra("NEWS_URL"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        image.findViewById(R.id.action_back).performClick();
        assertTrue(image.isFinishing());
        // A fresh screen checks that the back key is consumed and also finishes it.
        ImageActivity again = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(again.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is read once.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // A web tab that counts how often its timers are paused
    private static class StoppingTab extends WebTab {
        /**
         * Counts pauseTimers calls, which this override makes instead of running WebView's own
         * behaviour.
         */
        int paused;

        StoppingTab() {
            super(RuntimeEnvironment.getApplication());
            // One child view lets the test see whether clearing removed the tab's children.
            addView(new View(getContext()));
        }

        @Override
        public void pauseTimers() {
            paused++;
        }
    }
}
