package app.home

import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.screens.home.HomeViewModel
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import org.json.JSONObject

suspend fun setupIdentificationTracking(
    homeViewModel: HomeViewModel
) {
    // Collection runs until cancelled, so each user change re-registers the identity with every
    // SDK.
    od.a_2.g(
        CurrentUserListener(homeViewModel.cloudRepository, null)
    ).collect { user ->
        if (user == null) {
            // A signed-out state is reported to Intercom as an unidentified user.
            Intercom.client().registerUnidentifiedUser()
        } else {
            var registration = Registration.create().withUserId(user.j0())
            r3.a_2.a().setUserId(user.j0())
            homeViewModel.firebaseCrashlytics.c(user.j0())
            // The email steps run only when e0() is non-null. Intercom registration and the
            // AppsFlyer customer id happen for every signed-in user.
            if (user.e0() != null) {
                registration = registration.withEmail(user.e0()!!)
                r3.a_2.a().s(JSONObject(mapOf("email" to user.e0())))
                homeViewModel.firebaseCrashlytics.a.d("email", user.e0()!!)
                val instance = AppsFlyerLib.getInstance()
                instance.setUserEmails(user.e0())
            }
            Intercom.client().registerIdentifiedUser(registration)
            val instance = AppsFlyerLib.getInstance()
            instance.setCustomerUserId(user.j0())
        }
    }
}
