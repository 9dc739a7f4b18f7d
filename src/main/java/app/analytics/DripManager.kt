package app.analytics

import app.auth.AuthRepository
import app.billing.AppCoroutines
import app.billing.PreferencesUtils
import app.localdb.DripEvent
import app.localdb.DripEventDao
import app.storage.SettingsStore
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DripManager(
    val dripEventDao: DripEventDao,
    val speechifyPreferences: SettingsStore,
    val session: AuthRepository
) {
    enum class DripEventType(val eventName: String) {
        CONVERSION_ATTEMPT("android_conversion_attempt"),
        TRIAL_STARTED("android_trial_started"),
        TRIAL_CONVERTED("android_trial_converted"),
        USER_ACCOUNT_SIGNUP("android_user_account_signup"),
        WORDS_LISTENED("android_words_listened"),
        USAGE_DOCUMENT_IMPORTED("android_usage_document_imported")
    }

    fun logEvent(event: DripEventType, properties: Map<String, Any>?) {
        // Runs in GlobalScope on the IO context, so logEvent returns before the row is written and
        // the write outlives the caller.
        GlobalScope.launch(AppCoroutines.ioContext()) {
            val user = session.auth.currentUser
            var sessionId: String? = null
            var email: String? = null
            // A signed-out (null) user is tracked like an anonymous one, by the session id.
            if (user != null && !user.isAnonymous) {
                email = user.uid
            } else {
                // Anonymous users are tracked by a locally stored session id
                sessionId = speechifyPreferences.preferences.getString("DRIP_SESSION_ID", null)
                // The id is created once and reused for every later anonymous event.
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString()
                    PreferencesUtils.putString(speechifyPreferences.preferences, "DRIP_SESSION_ID", sessionId)
                }
            }
            // Null or empty properties are stored as null, not as "{}".
            val propertiesJson = properties?.takeIf { it.isNotEmpty() }?.let { Gson().toJson(it).toString() }

            // A row carries either the signed-in uid as userId or the anonymous sessionId, never
            // both.
            dripEventDao.insert(
                DripEvent(
                    uid = 0,
                    name = event.eventName,
                    properties = propertiesJson,
                    email = email,
                    sessionId = sessionId
                )
            )
        }
    }


    fun clearSession() {
        // Called after sign-out, when no user is present: the stored session id is always reset,
        // so the next anonymous user starts a new drip session.
        PreferencesUtils.putString(speechifyPreferences.preferences, "DRIP_SESSION_ID", null)
    }
}
