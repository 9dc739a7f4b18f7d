/*
 * Relays each user emitted by CurrentUserListener to Intercom, Amplitude, Crashlytics and
 * AppsFlyer. A callbackFlow hands its producer scope to the listener. Each signed-in user is then
 * identified by uid in every SDK, with the email added when it is present. A null user is
 * registered with Intercom as unidentified.
 */
package app.home

import app.auth.CurrentUserListener
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.screens.home.HomeViewModel
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import org.json.JSONObject
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.callbackFlow

suspend fun setupIdentificationTracking(
    homeViewModel: HomeViewModel
) {
    // The call stays suspended inside collect until the flow produced through CurrentUserListener
    // ends.
    callbackFlow<FirebaseUser?>(
        { CurrentUserListener(homeViewModel.cloudRepository)(this) }
    ).collect { user ->
        if (user == null) {
            Intercom.client().registerUnidentifiedUser()
        } else {
            // Each with* call's result is assigned back to registration, so an email added in the
            // branch below is included in the later registerIdentifiedUser call.
            var registration = Registration.create().withUserId(user.uid)
            Amplitude.getInstance().setUserId(user.uid)
            homeViewModel.firebaseCrashlytics.setUserId(user.uid)
            // The email steps run only when the email is non-null. Intercom registration and the
            // AppsFlyer customer id happen for every signed-in user.
            if (user.email != null) {
                registration = registration.withEmail(user.email!!)
                Amplitude.getInstance().setUserProperties(JSONObject(mapOf("email" to user.email)))
                homeViewModel.firebaseCrashlytics.setCustomKey("email", user.email!!)
                val instance = AppsFlyerLib.getInstance()
                instance.setUserEmails(user.email)
            }
            Intercom.client().registerIdentifiedUser(registration)
            val instance = AppsFlyerLib.getInstance()
            instance.setCustomerUserId(user.uid)
        }
    }
}
