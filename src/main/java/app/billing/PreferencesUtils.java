/*
 * Stores one string under a key in the given preferences, committed asynchronously by apply().
 */
package app.billing;

import android.content.SharedPreferences;

public final class PreferencesUtils {
    public static void putString(SharedPreferences preferences, String key, String value) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
