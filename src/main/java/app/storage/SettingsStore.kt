/*
 * Exposes typed app settings stored in the app-private "Settings" SharedPreferences file. Each
 * getter reads the current stored value with a default and each setter writes straight back, so
 * the object keeps no copy of its own.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.billing.PreferencesUtils
import app.settings.SettingsKeys
import com.android.billingclient.api.BillingClient

class SettingsStore(context: Context, settingsKeys: SettingsKeys) {

    companion object {
        @Volatile
        private var instance: SettingsStore? = null
    }

    /**
     * Only these preferences are kept, taken from the application context, so no passed-in
     * Activity context is held.
     */
    val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(
            "Settings",
            Context.MODE_PRIVATE
        )

    /**
     * The elvis fallback only covers the platform-typed nullable return; writes go through
     * PreferencesUtils rather than edit like the other setters.
     */
    var selectedVoice: String
        // "Joanna" is Voice.Joanna.name (the Voice models are not in the build yet)
        get() = preferences.getString("SELECTED_VOICE", "Joanna")
            ?: "Joanna"
        set(voice) = PreferencesUtils.putString(preferences, "SELECTED_VOICE", voice)

    /**
     * Reads 220 until a speed has been stored.
     */
    var selectedSpeed: Int
        get() = preferences.getInt("SELECTED_SPEED", 220)
        set(speed) = preferences.edit { putInt("SELECTED_SPEED", speed) }

    var isDiscountedOfferNotificationShown: Boolean
        get() = preferences.getBoolean("IS_DISCOUNTED_OFFER_NOTIFICATION_SHOWN", false)
        set(isShown) = preferences.edit { putBoolean("IS_DISCOUNTED_OFFER_NOTIFICATION_SHOWN", isShown) }


    /**
     * A missing value reads as BillingResponseCode.SERVICE_DISCONNECTED.
     */
    var currentPurchaseState: Int
        get() = preferences.getInt(
            "CURRENT_PURCHASE_STATE",
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        )
        set(state) = preferences.edit { putInt("CURRENT_PURCHASE_STATE", state) }

    /** The page the listen screen last showed (Home selects it); 0 until one is stored. */
    val lastPage: kotlinx.coroutines.flow.Flow<Long>
        get() = kotlinx.coroutines.flow.MutableStateFlow(preferences.getLong("LAST_PAGE", 0L))

    /**
     * Null until "USER_NAME" is stored; this class only reads it.
     */
    val userName: String?
        get() {
            return preferences.getString("USER_NAME", null)
        }
}
