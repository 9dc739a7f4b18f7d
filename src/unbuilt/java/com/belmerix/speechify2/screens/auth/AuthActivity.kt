package com.belmerix.speechify2.screens.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import com.belmerix.speechify2.R
import com.belmerix.speechify2.player.PlayerViewModel
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.LinearProgressIndicator
import d.StartActivityForResult
import e7.CallbackManagerImpl
import ed.ViewFinder
import g5.ActivityMainBinding
import app.auth.ui.ActionClickListener
import app.auth.ui.AuthBaseActivity
import app.auth.ui.AuthClickListener
import app.auth.ui.AuthResultCallback
import app.auth.ui.FacebookLoginCallback
import oa.GoogleSignInClient
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.camera.ObserverDispatcher
import r3.AnalyticsManager

/**
 * Sign-in and sign-up share this screen. The "isSignUp" intent extra picks the mode, and sign-in
 * is used when the extra is absent.
 */
class AuthActivity : AuthBaseActivity() {

    lateinit var binding: ActivityMainBinding

    val authViewModel by ViewModelLazy(AuthViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    val playerViewModel by ViewModelLazy(PlayerViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })

    var isSignUp = false
    /**
     * Created with the activity so it already exists when onCreate registers it with the Facebook
     * LoginManager.
     */
    val callbackManager: CallbackManager = CallbackManagerImpl()

    /**
     * Result launchers must be registered before the activity is started, so they are property
     * initializers rather than set up in onCreate. The Google and Facebook launchers use the same
     * callback class and differ only in its integer argument.
     */
    val googleLauncher =
        registerForActivityResult(StartActivityForResult(), AuthResultCallback(this, 0))

    val facebookLauncher =
        registerForActivityResult(StartActivityForResult(), AuthResultCallback(this, 1))

    /**
     * Assigned near the end of onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Opens its URL with ACTION_VIEW when tapped. It keeps the default link colour but drops the
     * underline.
     */
    class UrlSpan(val url: String, val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.yellow4)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)

        // Every view of the layout is required; a missing one fails with its resource name.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Returns Nothing, so it can sit on the right of ?: and each found view stays non-null.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val backButton = ViewFinder.findChildViewById(view, R.id.backButton) as ImageButton? ?: missingView(R.id.backButton)
        val disclaimerTextView = ViewFinder.findChildViewById(view, R.id.disclaimerTextView) as TextView? ?: missingView(R.id.disclaimerTextView)
        val emailEditText = ViewFinder.findChildViewById(view, R.id.emailEditText) as EditText? ?: missingView(R.id.emailEditText)
        val emailLoading = ViewFinder.findChildViewById(view, R.id.emailLoading) as LinearProgressIndicator? ?: missingView(R.id.emailLoading)
        val facebookLoading = ViewFinder.findChildViewById(view, R.id.facebookLoading) as LinearProgressIndicator? ?: missingView(R.id.facebookLoading)
        val forgotPasswordButton = ViewFinder.findChildViewById(view, R.id.forgotPasswordButton) as TextView? ?: missingView(R.id.forgotPasswordButton)
        val googleLoading = ViewFinder.findChildViewById(view, R.id.googleLoading) as LinearProgressIndicator? ?: missingView(R.id.googleLoading)
        val mainContainer = ViewFinder.findChildViewById(view, R.id.mainContainer) as ConstraintLayout? ?: missingView(R.id.mainContainer)
        val passwordEditText = ViewFinder.findChildViewById(view, R.id.passwordEditText) as EditText? ?: missingView(R.id.passwordEditText)
        val promotionsEnabledCheckbox = ViewFinder.findChildViewById(view, R.id.promotionsEnabledCheckbox) as MaterialCheckBox? ?: missingView(R.id.promotionsEnabledCheckbox)
        val promotionsTextView = ViewFinder.findChildViewById(view, R.id.promotionsTextView) as TextView? ?: missingView(R.id.promotionsTextView)
        val signInHeading = ViewFinder.findChildViewById(view, R.id.signInHeading) as TextView? ?: missingView(R.id.signInHeading)
        val signInWithEmail = ViewFinder.findChildViewById(view, R.id.signInWithEmail) as MaterialButton? ?: missingView(R.id.signInWithEmail)
        val signInWithFacebook = ViewFinder.findChildViewById(view, R.id.signInWithFacebook) as Button? ?: missingView(R.id.signInWithFacebook)
        val signInWithGoogle = ViewFinder.findChildViewById(view, R.id.signInWithGoogle) as Button? ?: missingView(R.id.signInWithGoogle)
        val signUpButton = ViewFinder.findChildViewById(view, R.id.signUpButton) as TextView? ?: missingView(R.id.signUpButton)
        val useEmail = ViewFinder.findChildViewById(view, R.id.useEmail) as TextView? ?: missingView(R.id.useEmail)
        val wave = ViewFinder.findChildViewById(view, R.id.wave) as ImageView? ?: missingView(R.id.wave)
        // Not cast, so any View type is accepted for this id.
        val yellowBackground = ViewFinder.findChildViewById(view, R.id.yellow_background) ?: missingView(R.id.yellow_background)

        // Fails with ClassCastException unless the layout's root is a ScrollView.
        binding = ActivityMainBinding(
            view as ScrollView, backButton, disclaimerTextView, emailEditText, emailLoading, facebookLoading,
            forgotPasswordButton, googleLoading, mainContainer, passwordEditText, promotionsEnabledCheckbox,
            promotionsTextView, signInHeading, signInWithEmail, signInWithFacebook, signInWithGoogle,
            signUpButton, useEmail, wave, yellowBackground
        )

        // Must be read before the analytics event and the mode-dependent views below, because both
        // use it.
        isSignUp = intent.getBooleanExtra("isSignUp", false)

        setContentView(binding.root)

        // Tracks the opening of the screen and logs the event with its properties.
        val eventName = "auth_screen_opened"
        val properties = mapOf("isSignUp" to isSignUp)
        // The event is sent with an "android_" prefix, so "auth_screen_opened" becomes
        // "android_auth_screen_opened". The properties carry the current mode.
        LogUtils.log(
            AnalyticsLogger.logEvent(properties, AnalyticsManager.getInstance(), "android_" + eventName, "track: eventName: ", eventName),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )

        binding.signInHeading.text = getString(if (isSignUp) R.string.activity_main_action_create_account else R.string.sign_in)

        binding.signInWithFacebook.setOnClickListener(ActionClickListener(this, 0))

        binding.signInWithGoogle.setOnClickListener(ActionClickListener(this, 1))

        binding.signInWithEmail.setOnClickListener(AuthClickListener(binding, this))

        binding.backButton.setOnClickListener(ActionClickListener(this, 2))

        // Sign-up hides the forgot-password link, the sign-up link and the Facebook button, and
        // shows the terms disclaimer and the promotions opt-in.
        if (isSignUp) {
            binding.forgotPasswordButton.visibility = View.GONE
            binding.signUpButton.visibility = View.GONE
            binding.disclaimerTextView.visibility = View.VISIBLE
            binding.promotionsEnabledCheckbox.visibility = View.VISIBLE
            binding.promotionsTextView.visibility = View.VISIBLE
            binding.signInWithFacebook.visibility = View.GONE

            val spannableTerms = SpannableString(getString(R.string.activity_main_label_by_continuing_you_accept_the_terms_of_use_nand_privacy_policy)).apply {
                // Offsets are end-exclusive character indexes into the localized string: 29..40
                // (12 chars) and 46..59 (14 chars). Every translation must put the link words at
                // those positions, and a string shorter than 60 characters makes setSpan throw.
                setSpan(UrlSpan(url = "https://app.example/terms", this@AuthActivity), 29, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(UrlSpan(url = "https://app.example/privacy", this@AuthActivity), 46, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            binding.disclaimerTextView.text = spannableTerms
            // Without LinkMovementMethod the ClickableSpans are drawn but ignore taps.
            binding.disclaimerTextView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // These listeners are set only in sign-in mode, the only mode where these links stay
            // visible.
            binding.forgotPasswordButton.setOnClickListener(ActionClickListener(this, 3))

            binding.signUpButton.setOnClickListener(ActionClickListener(this, 4))
        }

        // Asks for an ID token issued for the web client id, plus the user's email.
        googleSignInClient = GoogleSignInClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build())

        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))

        // With this activity as owner, results arrive only while it is started, and the last value
        // is delivered again after recreation.
        authViewModel.authResult.observe(this, ObserverDispatcher(this))
    }

    /**
     * Only the three provider buttons are disabled. The back button and the forgot-password and
     * sign-up links stay active.
     */
    fun disableAuthButtons() {
        binding.signInWithFacebook.isEnabled = false
        binding.signInWithGoogle.isEnabled = false
        binding.signInWithEmail.isEnabled = false
    }

    companion object {

        const val NO_FLAGS = 0
    }
}
