package com.belmerix.speechify2.screens.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.di2.AppComponent
import app.splash.ButtonClickHandler
import app.splash.InjectedActivity
import app.splash.SplashNavigationObserver
import app.splash.SplashDonePredicate
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity

/**
 * The launcher. It holds the system splash while it signs the user in, then opens onboarding for a
 * new user or Home for one who finished it. A failed sign-in shows the login-error dialog, whose
 * Retry starts over. Each start also queues the drip upload (MainApplication.scheduleDripUpload).
 */
class SplashScreenActivity : InjectedActivity() {

    /** Read by SplashDonePredicate: the splash stays on screen until a dialog is shown. */
    @JvmField
    var dialogShown: Boolean = false

    private val component: AppComponent
        get() = (application as app.di2.HiltApplicationBase).generatedComponent() as AppComponent

    private val viewModel by viewModels<SplashScreenViewModel> {
        SplashScreenViewModel.Factory(component.firebaseAuth.get(), component.settingsPreferences.get())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        splashScreen.setKeepOnScreenCondition(SplashDonePredicate(this))
        (application as com.belmerix.speechify2.MainApplication).scheduleDripUpload()

        // NavigationEvent HOME opens Home with the extras it reads, CONTINUE goes on with the start
        viewModel.navigation.observe(this, SplashNavigationObserver(
            this,
            // PLAY_RECORD_ID: the listen reminder's notification (ListenReminderWorker) names the record.
            intent.getStringExtra("recordId") ?: intent.getStringExtra("PLAY_RECORD_ID"),
            if (intent.hasExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP")) intent.getBooleanExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", false) else null,
            // the discount-offer reminder asks for the upsell with 1
            if (intent.hasExtra("EXTRA_SHOW_UP_SELL_DIALOG")) intent.getIntExtra("EXTRA_SHOW_UP_SELL_DIALOG", 0) else null,
            // the discount-offer reminder asks for the discounted product (EXTRA_SKU_ID)
            intent.hasExtra("EXTRA_SKU_ID"),
        ))
        viewModel.loginError.observe(this) { failed ->
            if (failed == true) showLoginError()
        }
        if (savedInstanceState == null) continueStartup()
    }

    /** Signs in when nobody is; then opens Home for a returning user, or onboarding. */
    fun continueStartup() {
        when {
            !viewModel.isSignedIn -> viewModel.signInAnonymously()
            viewModel.isOnboardingCompleted -> viewModel.openHome()
            else -> {
                startActivity(Intent(this, OnboardingActivity::class.java))
                finish()
            }
        }
    }

    private fun showLoginError() {
        dialogShown = true
        AlertDialog.Builder(this)
            .setTitle(R.string.splash_login_error_title)
            .setMessage(R.string.splash_login_error_message)
            .setCancelable(false)
            .setPositiveButton(R.string.splash_login_error_retry, ButtonClickHandler(this))
            .show()
    }

}
