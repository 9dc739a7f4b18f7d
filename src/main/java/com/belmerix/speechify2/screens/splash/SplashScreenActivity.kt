package com.belmerix.speechify2.screens.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.di2.AppComponent
import app.splash.InjectedActivity
import app.splash.SplashDonePredicate
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity

/**
 * The launcher. It holds the system splash while it signs the user in, then opens onboarding for a
 * new user or Home for one who finished it. A failed sign-in shows the login-error dialog, whose
 * Retry starts over.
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

        viewModel.navigation.observe(this) { event ->
            when (event) {
                SplashScreenViewModel.NavigationEvent.HOME -> openHome()
                SplashScreenViewModel.NavigationEvent.CONTINUE -> continueStartup()
                null -> Unit
            }
        }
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
            // as app.splash.ButtonClickHandler(0) does (it comes into the build with
            // LinkPreviewFragment, its other user)
            .setPositiveButton(R.string.splash_login_error_retry) { dialog, _ ->
                continueStartup()
                dialog.dismiss()
                dialogShown = false
            }
            .show()
    }

    /**
     * Opens Home with the extras it reads (app.splash.SplashNavigationObserver does this once
     * HomeActivity is in the build).
     */
    private fun openHome() {
        val intent = Intent().setClassName(this, "com.belmerix.speechify2.screens.home.HomeActivity")
        // PLAY_RECORD_ID: the listen reminder's notification (ListenReminderWorker) names the record.
        (this.intent.getStringExtra("recordId") ?: this.intent.getStringExtra("PLAY_RECORD_ID"))
            ?.let { intent.putExtra("recordId", it) }
        if (this.intent.hasExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP")) {
            intent.putExtra(
                "EXTRA_SHOW_ADD_DOCUMENT_POP_UP",
                this.intent.getBooleanExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", false)
            )
        }
        if (this.intent.getIntExtra("EXTRA_SHOW_UP_SELL_DIALOG", 0) == 1) {
            intent.putExtra("EXTRA_SHOW_UP_SELL_DIALOG", true)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
