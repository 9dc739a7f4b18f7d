package testsupport

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Sets [defaults] on the app's remote config until [holds] sees them. The app sets its own
 * defaults (which replace all others) in the background as it starts, and Firebase keeps one
 * instance across the tests' applications, so the app's call may land after this one.
 */
fun setRemoteConfigDefaults(remoteConfig: FirebaseRemoteConfig, defaults: Map<String, Any>, holds: () -> Boolean) {
    // the app's own defaults are usually there first (though an earlier test's app may have put them)
    waitUntil("the app's remote config defaults", 5000) { remoteConfig.getLong("on_boarding_script_version") == 3L }
    var pending = remoteConfig.setDefaultsAsync(defaults)
    // twice: the app's call, if still on its way, lands within moments and is undone by the second
    repeat(2) { round ->
        if (round == 1) Thread.sleep(300)
        waitUntil("remote config defaults", 10_000) {
            if (pending.isComplete && !holds()) pending = remoteConfig.setDefaultsAsync(defaults)
            pending.isComplete && holds()
        }
    }
}
