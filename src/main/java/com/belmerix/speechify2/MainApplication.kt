package com.belmerix.speechify2

import app.di2.HiltApplicationBase
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The application. HiltApplicationBase builds the app's component (app.di2.AppComponent) and
 * injects this before onCreate runs.
 */
class MainApplication : HiltApplicationBase() {

    override fun onCreate() {
        super.onCreate()
        // Options come from the google_app_id / google_api_key / project_id string resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }
}
