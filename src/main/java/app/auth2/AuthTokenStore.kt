/*
 * Opens a private SharedPreferences file with a fixed name, using the application context held by
 * the Facebook SDK.
 */
package app.auth2

import android.content.Context
import android.content.SharedPreferences
import com.facebook.FacebookSdk

class AuthTokenStore {
    val preferences: SharedPreferences =
        FacebookSdk.getApplicationContext().getSharedPreferences(
            "com.facebook.AuthenticationTokenManager.SharedPreferences",
            Context.MODE_PRIVATE
        )
}
