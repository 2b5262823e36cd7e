/*
 * Records, in its own private preferences file, which local database version has been prepared.
 * Callers check needsUpgrade and call markDbUpdated once their step is done.
 */
package app.election;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabasePrefs {
    private static DatabasePrefs instance;

    Context context;
    int count = 0;

    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Constructor


    private DatabasePrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("DatabasePref", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static DatabasePrefs getInstance(Context context) {
        return instance == null ? instance = new DatabasePrefs(context) : instance;
    }


    public boolean needsUpgrade() {
        // With no stored value the default of 1 applies, so a fresh install returns true. After
        // markDbUpdated stores 3, it returns false.
        return prefs.getInt("DBVersion", 1) != 3;
    }

    public void markDbUpdated(){
        // IsDBUpdated is written here but not read anywhere in this class.
        editor.putBoolean("IsDBUpdated", true);
        editor.putInt("DBVersion", 3);
        editor.commit();
    }
}
