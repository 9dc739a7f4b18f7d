package app.auth2

import android.content.Context
import android.content.SharedPreferences

class AuthTokenStore {
    /**
     * The file name locates the stored data. Changing it leaves earlier values unread.
     */
    val preferences: SharedPreferences =
        LibraryItemMapper.getApplicationContext().getSharedPreferences(
            "com.facebook.AuthenticationTokenManager.SharedPreferences",
            Context.MODE_PRIVATE
        )
}
