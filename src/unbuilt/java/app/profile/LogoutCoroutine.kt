/*
 * Logs the user out and resets their local traces in one sequential suspending call. It drops
 * pending library records, clears the drip session, signs out of Firebase and Intercom, clears
 * analytics user properties, tracks a logout event and blanks the stored identity and upsell
 * flags. The view model's suspendable task runs only after all of this is done.
 */
package app.profile

import android.util.Log
import app.analytics.AnalyticsManager
import app.analytics.UserIdentify
import app.billing.PreferencesUtils
import app.di2.AnalyticsEventLogger
import app.di2.DebugLog
import app.storage.BooleanPrefs
import com.belmerix.speechify2.screens.profile.ProfileViewModel
import com.google.firebase.auth.FirebaseAuth
import io.intercom.android.sdk.Intercom
import org.json.JSONException

class LogoutCoroutine(private val viewModel: ProfileViewModel) {

    suspend fun run() {
        viewModel.libraryRepository.deletePendingRecords()

        // The drip session is cleared while the user is still signed in (clearSession does
        // nothing without a user); the anonymous sign-in comes last, so it isn't signed out again.
        viewModel.dripManager.clearSession()
        FirebaseAuth.getInstance().signOut()
        Intercom.client().logout()
        AnalyticsManager.client().run {
            val identify = UserIdentify()
            // clear all user properties on the analytics client
            if (identify.userProperties.length() > 0) {
                // $clearAll has to be sent alone: if the identify already holds properties and
                // lacks that key, only a warning is logged and nothing is added.
                if (!identify.operationKeys.contains("\$clearAll")) {
                    Log.w(
                        "",
                        String.format(
                            "Need to send \$clearAll on its own Identify object without any other operations, ignoring \$clearAll"
                        )
                    )
                }
            } else {
                try {
                    // If put throws a JSONException, it is logged and the identify is still handed
                    // on below.
                    identify.userProperties.put("\$clearAll", "-")
                } catch (e: JSONException) {
                    Log.e("", e.toString())
                }
            }
            c(identify)

            // Empty strings, not null, mark the signed-out user id and email.
            viewModel.session.userId = ""
            viewModel.session.editor.putString("email", "")

            // track the logout_pressed event
            val properties = emptyMap<String, Any>()
            // The prefixed name "android_logout_pressed" and the plain name are both passed with
            // an empty property map, and the returned value is then written to the debug log.
            AnalyticsEventLogger.logEventAndBuild(
                properties,
                AnalyticsManager.client(),
                "android_" + "logout_pressed",
                "track: eventName: ",
                "logout_pressed"
            ).apply {
                DebugLog.appendAndLog(
                    this, ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                )
            }

            viewModel.preferences.userName = ""
            // The user name is cleared in two places: the preferences property and the "USER_NAME"
            // key.
            PreferencesUtils.putString(viewModel.preferences.context, "USER_NAME", null)

            BooleanPrefs.putBoolean(
                viewModel.preferences.context,
                "IS_DISCOUNTED_UPSELL_DIALOG_SHOWN",
                false
            )
            viewModel.preferences.seenDiscountedUpsell = false
            BooleanPrefs.putBoolean(
                viewModel.preferences.context,
                "SEEN_TRIAL_FIRST_ACTION_VIEW",
                false
            )

            viewModel.dripManager.run {
                // This reset goes through the drip manager's own preferences, not the view
                // model's.
                preferences.lastDripIndex = -1
            }

        }
        // signs out and back in anonymously (AuthRepository.run)
        viewModel.suspendableTask.run()
    }

}
