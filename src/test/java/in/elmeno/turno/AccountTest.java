/*
 * Robolectric tests that drive the login, coins, withdraw, reward-ad and log-out screens through
 * their views while a local HttpServer from StubServer answers the app's requests. It listens on
 * the port of the turno.server property, which is also the property AppConfig builds its URLs
 * from. Replies arrive through AsyncTask, so tests wait with await, which idles the main looper
 * until a condition holds, and use assertNothingSent to check that no reply came. Local coins and
 * limits are seeded in the preferences Session also uses.
 */
package in.elmeno.turno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import in.elmeno.turno.activity.BrowserActivity;
import in.elmeno.turno.activity.DetailsActivity;
import in.elmeno.turno.activity.LoginActivity;
import in.elmeno.turno.utils.Session;
import in.elmeno.turno.utils.UserStore;

import java.net.URI;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

// Logging in, the coins screen, syncing, withdrawing, earning and logging out, against the server stand-in
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file as Session; tests seed key_points, click_limit and current_date here before
     * opening screens.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A new server is started before each test and stopped after it, serving users from the
        // CSV file.
        server = StubServer.start(URI.create(System.getProperty("turno.server")).getPort(), "stubs/server/users.csv");
        // The SIM country decides the currency the coins screen shows; "in" gives rupees.
        setSimCountry("in");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void logInStoresTheUserOrShowsWhyNot() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The empty password is caught before any request, so the dialog already exists when
        // submit returns.
        AlertDialog emptyField = submit(login, "asha@example.com", "");
        assertEquals("Please enter your email and password!", message(emptyField));
        assertNothingSent(emptyField);

        submit(login, "asha@example.com", "wrong");
        // A request goes out this time, and its answer has arrived once a different dialog has
        // replaced the empty-field one.
        await(() -> getLatestAlertDialog() != emptyField);
        assertEquals("Wrong password.", message(getLatestAlertDialog()));
        assertFalse(new Session(app).isLoggedIn());

        logInAs("asha");
        assertTrue(new Session(app).isLoggedIn());
        assertEquals("Asha", new UserStore(app).getUserDetails().get("name"));
    }

    @Test
    public void coinsScreenShowsCoinsAndMoneyInTheSimCountrysCurrency() throws Exception {
        // The 100 coins earned locally before login are added to the points the server returns,
        // giving 1100.
        prefs.edit().putInt("key_points", 100).apply();
        DetailsActivity details = logInAs("asha");
        assertEquals("asha@example.com", text(details, R.id.loginIDTextView));
        assertEquals(" 1100 Coins", text(details, R.id.pointsTextView));
        assertEquals("₹ 44.0", text(details, R.id.moneyTextView));

        setSimCountry("us");
        details = Robolectric.setupActivity(DetailsActivity.class);
        // With a US SIM, the same amount is shown after "$ ", divided by 75.
        assertEquals("$ " + 44.0 / 75, text(details, R.id.moneyTextView));
    }

    @Test
    public void moreThanAHundredCoinsAreSyncedToTheServer() throws Exception {
        prefs.edit().putInt("key_points", 2000).apply();
        DetailsActivity details = logInAs("asha");
        // 2000 local coins are more than a hundred, so they are sent; the local count dropping to
        // 0 marks the sync as done.
        await(() -> prefs.getInt("key_points", -1) == 0);
        assertEquals(" 3000 Coins", text(details, R.id.pointsTextView));
        assertEquals("₹ 110.0", text(details, R.id.moneyTextView));
        HashMap<String, String> user = new UserStore(app).getUserDetails();
        assertEquals("3000", user.get("points"));
        assertEquals("110.0", user.get("money"));
    }

    @Test
    public void withdrawSendsOneRequestAtATime() throws Exception {
        prefs.edit().putInt("key_points", 66000).apply();
        DetailsActivity details = logInAs("asha");
        await(() -> prefs.getInt("key_points", -1) == 0);
        details.findViewById(R.id.withDrawButton).performClick();
        await(() -> getLatestAlertDialog() != null);
        AlertDialog sent = getLatestAlertDialog();
        assertTrue(message(sent).startsWith("Payment request sent.\n"));

        // A second click while the first request is pending shows the pending message in a new
        // dialog.
        details.findViewById(R.id.withDrawButton).performClick();
        await(() -> getLatestAlertDialog() != sent);
        assertTrue(message(getLatestAlertDialog()).startsWith("Your payment request is already pending.\n"));
    }

    @Test
    public void withdrawBelowTheThresholdSendsNothing() throws Exception {
        // With no local coins the amount stays under the threshold, and this check runs before any
        // request.
        logInAs("asha").findViewById(R.id.withDrawButton).performClick();
        AlertDialog threshold = getLatestAlertDialog();
        assertEquals("Payment threshold is ₹300 INR.\nNo sufficient amount to withdraw!", message(threshold));
        assertNothingSent(threshold);
    }

    @Test
    public void aWatchedAdEarnsFiveCoinsWhileClicksLast() throws Exception {
        DetailsActivity details = logInAs("asha");
        // Runs posted work so the ad prompt text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("View This Ad To Get 5 Coins", text(details, R.id.textwait));
        details.onRewardedVideoAdClosed();
        AlertDialog closedEarly = getLatestAlertDialog();
        assertEquals("Watch Full Video To Get Five Coins", message(closedEarly));

        // A click adds 5 coins and lowers click_limit from its default of 50 to 49, with a toast
        // instead of a dialog.
        details.findViewById(R.id.rewardAdButton).performClick();
        assertEquals(5, prefs.getInt("key_points", 0));
        assertEquals(49, prefs.getInt("click_limit", 50));
        assertNotNull(ShadowToast.getLatestToast());
        assertSame(closedEarly, getLatestAlertDialog());

        // A zero limit stamped with today's date makes the next click start a countdown instead of
        // paying.
        prefs.edit().putInt("click_limit", 0).putString("current_date", DateFormat.format("MM/dd/yyyy", new Date()).toString()).apply();
        details.findViewById(R.id.rewardAdButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(details, R.id.textwait).startsWith("WAIT FOR "));
        assertEquals(5, prefs.getInt("key_points", 0));
        // After onPause, no task is left scheduled on the main looper, so the countdown stopped
        // with the screen.
        details.onPause();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        DetailsActivity details = logInAs("asha");
        // Logging out clears the session flag and the stored user, then opens the login screen.
        details.findViewById(R.id.logOutButton).performClick();
        assertFalse(new Session(app).isLoggedIn());
        assertTrue(new UserStore(app).getUserDetails().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // Logs in as a user of the data file, opens the browser that the login starts, then the coins screen
    private DetailsActivity logInAs(String name) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Users in the data file sign in with their name followed by 123.
        submit(login, name + "@example.com", name + "123");
        // LoginActivity finishes only after a successful answer, so this waits for the whole round
        // trip.
        await(login::isFinishing);
        assertEquals(BrowserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Creating the browser sets the static context that DetailsActivity shows its dialogs on.
        Robolectric.setupActivity(BrowserActivity.class);
        return Robolectric.setupActivity(DetailsActivity.class);
    }

    private static AlertDialog submit(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Returns whatever dialog is latest right after the click: the new one for a local check,
        // otherwise an earlier dialog or null.
        return getLatestAlertDialog();
    }

    private void setSimCountry(String country) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    private static String text(DetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    // An answer from the server would show a dialog after the one shown
    private static void assertNothingSent(AlertDialog shown) throws InterruptedException {
        // 300 ms gives a background request time to complete before the looper runs its callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, getLatestAlertDialog());
    }

    // Runs the main looper until an AsyncTask's answer has shown
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails with "timed out" after 5 seconds; each pass idles the looper
        // so that finished tasks deliver onPostExecute.
        for (long deadline = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
