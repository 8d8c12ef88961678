/*
 * Stores user details as text columns in a one-table SQLite database that SQLiteOpenHelper creates
 * on first access.
 */
package in.elmeno.turno.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// The signed-in user
public class UserStore extends SQLiteOpenHelper {

    /**
     * The query columns in getUserDetails and the parameter order of addUser are both matched to
     * this array by index.
     */
    private static final String[] KEYS = {"name", "email", "points", "money", "request", "status"};

    public UserStore(Context context) {
        super(context, "turno.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (name TEXT, email TEXT, points TEXT, money TEXT, request TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call inserts a new row without replacing earlier ones; getUserDetails reads only the
     * first row the query returns.
     */
    public void addUser(String name, String email, String points, String money, String request, String status) {
        String[] values = {name, email, points, money, request, status};
        ContentValues row = new ContentValues();
        for (int i = 0; i < KEYS.length; i++) row.put(KEYS[i], values[i]);
        getWritableDatabase().insert("user", null, row);
    }

    /**
     * With an empty table, such as after deleteUsers, moveToFirst is false and an empty map is
     * returned.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().query("user", KEYS, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < KEYS.length; i++) user.put(KEYS[i], cursor.getString(i));
            }
        }
        return user;
    }

    public void deleteUsers() {
        getWritableDatabase().delete("user", null, null);
    }
}
