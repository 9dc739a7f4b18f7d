// The preference helper the home tutorial names (added code; no source held it).
package app.preferences

import android.content.SharedPreferences

object PreferenceUtils {
    /** Stores [value] under [key] (written in the background, read back at once). */
    fun putBoolean(preferences: SharedPreferences, key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
