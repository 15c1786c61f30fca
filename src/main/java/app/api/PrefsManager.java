/*
 * Wraps the default SharedPreferences to store a single string under the key "key_0001", returning
 * an empty string when it is unset. getInstance lazily builds one shared instance from the
 * application object. saveKey writes synchronously through commit.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralralin.tap.ApplicationTApp;

public class PrefsManager {

    public SharedPreferences prefs;
    public static PrefsManager instance;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager(ApplicationTApp.instance);
        }
        return instance;
    }

    public PrefsManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSavedKey() {
        return prefs.getString("key_0001", "");
    }

    public void saveKey(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_0001", value);
        editor.commit();
    }
}
