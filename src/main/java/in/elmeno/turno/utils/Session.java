/*
 * Keeps the logged-in flag in the private "myPref" preferences. It reads false until
 * setLogin(true) is called, and apply updates memory at once while writing to disk in the
 * background.
 */
package in.elmeno.turno.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    private final SharedPreferences prefs;

    public Session(Context context) {
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        prefs.edit().putBoolean("is_logged_in", isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_logged_in", false);
    }
}
