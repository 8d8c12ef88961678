/*
 * Runs the account screen: it shows the user's coins and their money value, lets them watch
 * rewarded video ads for 5 coins each up to a daily click limit, and offers withdrawal, passbook
 * and logout. Coins earned from ads are kept as a pending local count in SharedPreferences and
 * added to the stored server points for display. When the pending count passes 100, PointsSyncTask
 * posts it and rewrites the stored user record with the server's total. Once the click limit
 * reaches zero, a main-thread handler ticks once per second to show the time to midnight and
 * restores the limit when the date changes.
 */
package in.elmeno.turno.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.elmeno.turno.R;
import in.elmeno.turno.utils.AppConfig;
import in.elmeno.turno.utils.RequestHandler;
import in.elmeno.turno.utils.Session;
import in.elmeno.turno.utils.UserStore;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity implements RewardedVideoAdListener {

    UserStore userStore;
    Session session;
    Context context;
    /**
     * email is refreshed from the user store in onResume and after a sync; currentDate and today
     * hold the last stored reset date and the current date, both as MM/dd/yyyy text.
     */
    String email, currentDate, today;
    TextView pointsView, moneyView;
    /**
     * Preferences holding key_points (coins earned locally but not yet sent), click_limit (ads
     * left today, default 50) and current_date (day of the last limit reset).
     */
    SharedPreferences prefs;
    Button withdrawButton;
    RelativeLayout adButton;
    TextView waitText;
    ImageView coinImage;
    AdRequest adRequest;
    /**
     * Set when the ad reports a reward or completion and cleared each time a new ad loads; it
     * decides whether closing the ad shows the watch-fully notice.
     */
    boolean rewarded = false;
    private RewardedVideoAd rewardAd;
    private String rewardAdUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private String testAdUnitId="ca-app-pub-3940256099942544/5224354917";

    /**
     * Posts countdown ticks on the UI thread; both scheduleCountdown and onPause clear every
     * pending message on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Compares the stored money value, read at click time, with 300: at 300 or more a payment
     * request is posted, below it a dialog states the threshold, worded for a SIM country of in or
     * for all others. For example "299.5" parses to 299.5 and only shows the dialog.
     */
    private void onWithdrawClick(String money, TelephonyManager telephonyManager, View view) {
        assert money != null;
        double amount = Double.valueOf(money);
        if(amount >= 300) {
            new PaymentRequestTask().execute();
        } else {
            if(telephonyManager.getSimCountryIso().equals("in")) {
                new AlertDialog.Builder(this).setMessage("Payment threshold is ₹300 INR.\nNo sufficient amount to withdraw!").create().show();
            } else {
                new AlertDialog.Builder(this).setMessage("Payment threshold is $4.\nNo sufficient amount to withdraw!").create().show();
            }
        }
    }

    private void onRewardClick(View view){
        // A positive limit with a loaded ad spends one click and shows the ad; with no ad loaded
        // one is requested, and onRewardedVideoAdLoaded later restores the button text.
        if(prefs.getInt("click_limit", 50) > 0){
            if (rewardAd.isLoaded()) {
                SharedPreferences.Editor editor = prefs.edit();
                // The click is counted before the ad plays, so a closed or abandoned video still
                // uses up one of the day's clicks.
                editor.putInt("click_limit", prefs.getInt("click_limit",50)-1);
                editor.apply();
                rewardAd.show();
            } else {
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        }else{
            // With no clicks left, the button only restarts the midnight countdown.
            scheduleCountdown();
        }
    }

    private void scheduleCountdown() {
        // Clearing all pending messages first keeps at most one tick queued, so repeated clicks or
        // resumes do not speed up the countdown.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::updateCountdown, 1000);
    }

    private void loadRewardAd() {
        rewardAd.loadAd(rewardAdUnitId, adRequest);
    }

    private void showCoinToast(){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, findViewById(R.id.toast_layout_root));
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.coin5);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        image.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_anim));

    }

    /**
     * Adds 5 to the pending local coin count only; the server total changes later through
     * PointsSyncTask. Starting from 95 pending, one completed video makes 100, which is not yet
     * over the sync threshold in onResume.
     */
    private void addCoins(){
        int coins=prefs.getInt("key_points",0);
        coins=coins+5;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_points", coins);
        editor.apply();
    }

    private void onLogoutClick(View view) {
        logout();
    }

    private void onPassbookClick(View view){
        Intent intent = new Intent(this, DetailNews.class);
        startActivity(intent);
    }

    /**
     * Clears the login flag and the stored user before opening the login screen and closing this
     * one.
     */
    private void logout() {
        session.setLogin(false);
        userStore.deleteUsers();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Used for the back key: opens the browser screen and finishes this one, returning true so the
     * key counts as handled.
     */
    private boolean openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
        this.finish();
        return true;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);

        context=this;

        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        adRequest = new AdRequest.Builder().build();

        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userStore = new UserStore(this);
        session = new Session(this);

        // Without an active session the user is sent to the login screen.
        if(!session.isLoggedIn()) logout();

        TextView loginIDTextView = findViewById(R.id.loginIDTextView);
        pointsView = findViewById(R.id.pointsTextView);
        moneyView = findViewById(R.id.moneyTextView);
        withdrawButton = findViewById(R.id.withDrawButton);
        Button passbookButton = findViewById(R.id.passbookButton);
        Button logOutButton = findViewById(R.id.logOutButton);

        HashMap<String,String> user = userStore.getUserDetails();
        email = user.get("email");
        String points = user.get("points");
        String money  = user.get("money");

        @SuppressLint("HardwareIds") TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        assert telephonyManager != null;
        // Money is shown as stored when the SIM country is in; otherwise it is divided by 75, so a
        // stored "150" shows as "$ 2.0".
        if(telephonyManager.getSimCountryIso().equals("in")) {
            moneyView.setText("₹ "+ money);
        } else {
            assert money != null;
            moneyView.setText("$ " + Double.valueOf(money) / 75);
        }

        pointsView.setText(" " + points +" Coins");
        loginIDTextView.setText(email);

        // The money value is read from the user store on each click, not captured here, so a
        // record rewritten by a later sync is what gets checked.
        withdrawButton.setOnClickListener(v -> onWithdrawClick(userStore.getUserDetails().get("money"), telephonyManager, v));
        passbookButton.setOnClickListener(this::onPassbookClick);
        logOutButton.setOnClickListener(this::onLogoutClick);

        waitText=findViewById(R.id.textwait);
        adButton=findViewById(R.id.rewardAdButton);
        coinImage=findViewById(R.id.coin_image);
        adButton.setOnClickListener(this::onRewardClick);

        // Sets the initial ad button state; onResume, which runs right after onCreate, repeats
        // this check and also requests an ad when none is loaded.
        if (prefs.getInt("click_limit",50) > 0){
            if (rewardAd.isLoaded()) {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            } else {
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        } else {
            scheduleCountdown();
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        if(prefs.getInt("click_limit",50)>0){
            if (!rewardAd.isLoaded()) {
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            } else {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }
        }else {
            scheduleCountdown();
        }
        HashMap<String,String> user = userStore.getUserDetails();
        email = user.get("email");
        // Displayed coins are the stored server points plus the pending local coins;
        // requireNonNull makes a missing points entry fail here with an exception.
        int points = Integer.valueOf(Objects.requireNonNull(user.get("points"))) + prefs.getInt("key_points", 0);
        // Tiered coin-to-money conversion
        double mon;
        // For instance, 3000 coins give 0.02 × 500 + 100 = 110; the tiers meet at 2500 → 100, 5000
        // → 150 and 15000 → 250, so the value has no jumps between tiers.
        if(points <= 2500) {
            mon = 0.04 * points;
        } else if(points <= 5000) {
            mon = 0.02 * (points - 2500) + 100;
        } else if(points <= 15000) {
            mon = 0.01 * (points - 5000) + 150;
        } else {
            mon = 0.001 * (points - 15000) + 250;
        }

        @SuppressLint("HardwareIds") TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        assert telephonyManager != null;
        if(telephonyManager.getSimCountryIso().equals("in")) {
            moneyView.setText("₹ "+ mon);
        } else {
            // Non-in SIM countries see the same value divided by 75, e.g. 110 becomes about 1.47.
            moneyView.setText("$ " + mon / 75);
        }
        pointsView.setText(" " + points +" Coins");
        // Pending coins are synced only once they exceed 100; at 100 or fewer they stay local and
        // only affect the display.
        if(prefs.getInt("key_points",0) > 100) new PointsSyncTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the screen is not in front; onResume schedules it again if the
        // limit is still zero.
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Shows the time left until midnight and resets the daily click limit on a new day
    private void updateCountdown() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        final Calendar now = Calendar.getInstance();
        // Time left until the next local midnight, found by moving to tomorrow and zeroing the
        // hour, minute and second fields.
        final long millis = midnight.getTimeInMillis() - now.getTimeInMillis();

        long allSeconds= TimeUnit.MILLISECONDS.toSeconds(millis);

        // Splits the remaining seconds into parts: 3725 seconds left gives 1 hour, 2 minutes and 5
        // seconds, shown without zero padding as 1:2:5.
        long currentSecond=allSeconds%86400;
        long second=currentSecond % 60;
        long minute=(currentSecond/60) % 60;
        long hour=currentSecond/3600;
        coinImage.setVisibility(View.GONE);
        waitText.setText("WAIT FOR " + hour +":" + minute + ":" + second);
        // The next tick is queued only while the limit is still used up.
        if (prefs.getInt("click_limit",50)<=0){
            scheduleCountdown();
        }

        // The default is the literal pattern text, which never matches a formatted date, so a
        // first run stores today's date and resets the limit.
        this.currentDate = prefs.getString("current_date","MM/dd/yyyy");
        today=DateFormat.format("MM/dd/yyyy",new Date()).toString();

        // On a new day the limit returns to 50 and the button goes back to its loading or ready
        // state.
        if(!this.currentDate.equals(today)){
            String date=DateFormat.format("MM/dd/yyyy",new Date()).toString();
            SharedPreferences.Editor updater=prefs.edit();
            updater.putString("current_date",date);
            updater.putInt("click_limit",50);
            updater.apply();
            if (!rewardAd.isLoaded()) {
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            } else {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves for the browser screen; any other key is reported as unhandled.
            return openBrowser();
        }
        return false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A fresh ad has not rewarded anyone yet, so the flag is cleared before the next viewing.
        rewarded = false;
        if (prefs.getInt("click_limit",50)>0){
            coinImage.setVisibility(View.VISIBLE);
            waitText.setText("View This Ad To Get 5 Coins");
        }else{
            scheduleCountdown();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    private static void onDialogButton(DialogInterface dialog, int which) {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Shown only when neither onRewarded nor onRewardedVideoCompleted set the flag during this
        // viewing; the dialog is built on the context held by BrowserActivity and its button only
        // closes it.
        if(!rewarded) new AlertDialog.Builder(BrowserActivity.activityContext).setCancelable(true).setMessage("Watch Full Video To Get Five Coins").setPositiveButton(android.R.string.yes, DetailsActivity::onDialogButton).create().show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {
        // Coins are granted only while a session is active; the flag is set either way, so closing
        // the ad shows no notice.
        if(session.isLoggedIn()) {
            showCoinToast();
            addCoins();
        }
        rewarded = true;
    }

    @SuppressLint("StaticFieldLeak")
    private class PaymentRequestTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Posts the email with request set to 1; the reply is handled in onPostExecute on the
            // UI thread.
            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", email);
            postData.put("request", "1");
            RequestHandler httpRequest = new RequestHandler();

            return httpRequest.sendRequest(AppConfig.URL_REQUEST_PAYMENT, 2, postData);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // The reply must be JSON with a boolean error field; an unparsable reply or a
                // missing field ends in the failure dialog, and on error the server's error_msg is
                // shown ahead of the payout note.
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                assert telephonyManager != null;
                if (!error) {
                    AlertDialog aDialog;
                    if(telephonyManager.getSimCountryIso().equals("in")) {
                        aDialog = new AlertDialog.Builder(context).setMessage("Payment request sent.\nYour earnings will be transferred " +
                                "to your Paypal/Paytm id in multiple of 300 INR.").create();
                    } else {
                        aDialog = new AlertDialog.Builder(context).setMessage("Payment request sent.\nYour earnings will be transferred " +
                                "to your Paypal id in multiple of $4.").create();
                    }
                    aDialog.show();
                } else {
                    String errorMsg = jObj.getString("error_msg");
                    AlertDialog aDialog;
                    if(telephonyManager.getSimCountryIso().equals("in")) {
                        aDialog = new AlertDialog.Builder(context).setMessage(errorMsg + "\nYour earnings will be transferred " +
                                "to your Paypal/Paytm id in multiple of 300 INR.").create();
                    } else {
                        aDialog = new AlertDialog.Builder(context).setMessage(errorMsg + "\nYour earnings will be transferred " +
                                "to your Paypal id in multiple of $4.").create();
                    }
                    aDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new AlertDialog.Builder(context).setMessage("Payment request failed!").create().show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PointsSyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Number of pending coins posted in this request.
         */
        int sent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", email);
            // Snapshot of the pending coins taken on the background thread; onPostExecute
            // subtracts this same amount.
            sent = prefs.getInt("key_points", 0);
            postData.put("points", String.valueOf(sent));
            RequestHandler httpRequest = new RequestHandler();
            return httpRequest.sendRequest(AppConfig.URL_UPDATE_POINTS, 2, postData);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");
                // On an error reply nothing changes: the pending coins stay and are sent again by
                // a later onResume.
                if (!error) {

                    SharedPreferences.Editor edit = prefs.edit();
                    // Subtracting only the posted amount keeps coins earned while the request was
                    // in flight: 120 posted with 130 pending now leaves 10.
                    edit.putInt("key_points", prefs.getInt("key_points", 0) - sent);
                    edit.apply();

                    JSONObject user = jObj.getJSONObject("user");
                    String serverpoints = user.getString("points");
                    double mon;
                    // Same tiered conversion as onResume, applied to the server's total, e.g. 6000
                    // coins give 0.01 × 1000 + 150 = 160.
                    if(Integer.valueOf(serverpoints) <= 2500) {
                        mon = 0.04 * Integer.valueOf(serverpoints);
                    } else if(Integer.valueOf(serverpoints) <= 5000) {
                        mon = 0.02 * (Integer.valueOf(serverpoints) - 2500) + 100;
                    } else if(Integer.valueOf(serverpoints) <= 15000) {
                        mon = 0.01 * (Integer.valueOf(serverpoints) - 5000) + 150;
                    } else {
                        mon = 0.001 * (Integer.valueOf(serverpoints) - 15000) + 250;
                    }
                    HashMap<String, String> map = userStore.getUserDetails();
                    String name = map.get("name");
                    email = map.get("email");
                    String request = map.get("request");
                    String status = map.get("status");
                    // The stored user is replaced as a whole, keeping name, email, request and
                    // status and taking points and money from the server reply.
                    userStore.deleteUsers();
                    userStore.addUser(name, email, serverpoints, String.valueOf(mon), request, status);

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    assert telephonyManager != null;
                    if(telephonyManager.getSimCountryIso().equals("in")) {
                        moneyView.setText("₹ " + mon);
                    } else {
                        moneyView.setText("$ " + mon / 75);
                    }
                    pointsView.setText(" " + serverpoints +" Coins");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
