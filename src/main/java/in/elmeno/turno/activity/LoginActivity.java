/*
 * Signs the user in. A saved session skips straight to the browser; otherwise the typed email and
 * password are posted to the login address on a background task. A successful JSON answer stores
 * the returned user in UserStore, marks the Session logged in and opens the browser, finishing
 * this screen. An error answer shows its message in a dialog.
 */
package in.elmeno.turno.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.elmeno.turno.R;
import in.elmeno.turno.utils.AppConfig;
import in.elmeno.turno.utils.RequestHandler;
import in.elmeno.turno.utils.Session;
import in.elmeno.turno.utils.UserStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    Session session;
    UserStore userStore;
    EditText emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new Session(this);
        // When already logged in, the layout is never set and the fields stay null, so the early
        // return keeps the rest of onCreate from running.
        if (session.isLoggedIn()) {
            openBrowser();
            return;
        }
        setContentView(R.layout.activity_login);
        userStore = new UserStore(this);

        emailInput = findViewById(R.id.emailEditText);
        passwordInput = findViewById(R.id.passwordEditText);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        // Only the email is trimmed; the password is sent exactly as typed, so surrounding spaces
        // count.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            new AlertDialog.Builder(this).setMessage("Please enter your email and password!").create().show();
        } else {
            new LoginTask().execute(email, password);
        }
    }

    private void openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", params[0]);
            postData.put("password", params[1]);
            RequestHandler httpRequest = new RequestHandler();
            // The answer body is passed unparsed to onPostExecute, which runs on the main thread.
            return httpRequest.sendRequest(AppConfig.URL_LOGIN, 2, postData);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject jObj = new JSONObject(response);
                // JSONException is thrown when "error" is missing or not a boolean, and for any
                // body that is not JSON, such as the empty answer after a network failure. The
                // catch then only prints the trace, and no dialog appears.
                if (!jObj.getBoolean("error")) {
                    JSONObject user = jObj.getJSONObject("user");
                    userStore.addUser(user.getString("name"), user.getString("email"), user.getString("points"),
                            user.getString("money"), user.getString("request"), user.getString("status"));
                    session.setLogin(true);
                    openBrowser();
                } else {
                    new AlertDialog.Builder(LoginActivity.this).setMessage(jObj.getString("error_msg")).create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
