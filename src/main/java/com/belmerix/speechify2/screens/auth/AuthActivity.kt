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
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewModelScope
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityMainBinding
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseUser
import app.auth.ui.AuthBaseActivity
import app.auth.ui.AuthClickListener
import app.auth.ui.AuthResultCallback
import app.auth.ui.FacebookLoginCallback
import app.auth.ui.signInWithEmail
import app.auth.ui.signUpWithEmail
import app.billing.AppCoroutines
import app.billing.Resource
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sign-in and sign-up share this screen. The "isSignUp" intent extra picks the mode, and sign-in
 * is used when the extra is absent.
 */
class AuthActivity : AuthBaseActivity() {

    lateinit var binding: ActivityMainBinding

    val authViewModel by ViewModelLazy(AuthViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    // playerViewModel (com.belmerix.speechify2.player.PlayerViewModel, told onUserSignedIn() by the
    // result observer) joins with the player screens.

    @JvmField
    var isSignUp = false
    /**
     * Created with the activity so it already exists when onCreate registers it with the Facebook
     * LoginManager.
     */
    @JvmField
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Result launchers must be registered before the activity is started, so they are property
     * initializers rather than set up in onCreate. The Google and Facebook launchers use the same
     * callback class and differ only in its integer argument.
     */
    val googleLauncher =
        registerForActivityResult(StartActivityForResult(), AuthResultCallback(this, 0))

    @JvmField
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

        // Every view of the layout is required; a missing one fails with its resource name, and
        // the root must be a ScrollView (the generated binding checks both).
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Must be read before the analytics event and the mode-dependent views below, because both
        // use it.
        isSignUp = intent.getBooleanExtra("isSignUp", false)

        setContentView(binding.root)

        // Tracks the opening of the screen and logs the event with its properties.
        val eventName = "auth_screen_opened"
        val properties = mapOf("isSignUp" to isSignUp)
        // The event is sent with an "android_" prefix, so "auth_screen_opened" becomes
        // "android_auth_screen_opened". The properties carry the current mode.
        LogUtils.appendAndLog(
            AnalyticsLogger.logEventAndAppend(properties, Amplitude.getInstance(), "android_" + eventName, "track: eventName: ", eventName),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )

        binding.signInHeading.text = getString(if (isSignUp) R.string.activity_main_action_create_account else R.string.sign_in)

        binding.signInWithFacebook.setOnClickListener(AuthClickListener(this, 0))

        binding.signInWithGoogle.setOnClickListener(AuthClickListener(this, 1))

        // as app.auth.ui.ActionClickListener(binding, this) (kind 0) does; ActionClickListener
        // comes into the build with its other users (HomeActivity, ProfileActivity's subscription
        // link, VideoControlView, the font list, the scan pages)
        binding.signInWithEmail.setOnClickListener { onEmailButtonClicked() }

        binding.backButton.setOnClickListener(AuthClickListener(this, 2))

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
                // those positions; a shorter one gets no links rather than failing in setSpan.
                if (length >= 60) {
                    setSpan(UrlSpan(url = getString(R.string.terms_url), this@AuthActivity), 29, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(UrlSpan(url = getString(R.string.privacy_url), this@AuthActivity), 46, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            binding.disclaimerTextView.text = spannableTerms
            // Without LinkMovementMethod the ClickableSpans are drawn but ignore taps.
            binding.disclaimerTextView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // These listeners are set only in sign-in mode, the only mode where these links stay
            // visible.
            binding.forgotPasswordButton.setOnClickListener(AuthClickListener(this, 3))

            binding.signUpButton.setOnClickListener(AuthClickListener(this, 4))
        }

        // Asks for an ID token issued for the web client id, plus the user's email.
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build())

        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))

        // With this activity as owner, results arrive only while it is started, and the last value
        // is delivered again after recreation.
        // (as app.camera.ObserverDispatcher(this), kind 1, does; ObserverDispatcher comes into the
        // build with its other screens: onboarding, crop, edit pages, paste text, web import)
        authViewModel.authResult.observe(this) { onAuthResult(it) }
    }

    /**
     * The email button (ActionClickListener kind 0): the fields are read at click time; isChecked
     * (the promotions opt-in) is passed only on the sign-up path.
     */
    private fun onEmailButtonClicked() {
        val email = binding.emailEditText.text.toString()
        val password = binding.passwordEditText.text.toString()
        val isChecked = binding.promotionsEnabledCheckbox.isChecked
        val model = authViewModel
        // attemptCount is 3 on both email paths. The Google result path sets 2.
        model.attemptCount = 3
        if (isSignUp) {
            model.viewModelScope.launch(AppCoroutines.ioContext()) { signUpWithEmail(model, email, password, isChecked) }
        } else {
            model.viewModelScope.launch(AppCoroutines.ioContext()) { signInWithEmail(model, email, password) }
        }
        // Buttons are disabled as soon as the coroutine is launched, not when it finishes.
        disableAuthButtons()
        val map = mapOf("source" to "email", "isSignUp" to isSignUp)
        Amplitude.getInstance().logEvent("android_" + "sign_in_pressed", JSONObject(map))
        Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_pressed, properties : $map ")
    }

    /**
     * The sign-in result (ObserverDispatcher kind 1): success reports the sign-in or sign-up and
     * closes the screen with RESULT_OK; an error shows its message and enables the three buttons
     * again; loading shows the bar of the provider that is signing in.
     */
    private fun onAuthResult(resource: Resource<FirebaseUser>?) {
        when (resource) {
            is Resource.Success -> {
                Toast.makeText(this, R.string.sign_in_success_message, Toast.LENGTH_SHORT).show()
                // Sign-up and sign-in are logged under different event names.
                val eventName = if (isSignUp) "af_complete_registration" else "af_login"
                AppsFlyerLib.getInstance().logEvent(applicationContext, eventName, emptyMap())
                val properties = mapOf("isSignUp" to isSignUp)
                Amplitude.getInstance().logEvent("android_" + "sign_in_completed", JSONObject(properties))
                Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_completed, properties : $properties ")
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK)
                finish()
            }
            is Resource.Failure -> {
                // After an error all three sign-in buttons are enabled again so another attempt
                // can be started.
                Toast.makeText(this, resource.error, Toast.LENGTH_LONG).show()
                binding.googleLoading.visibility = View.INVISIBLE
                binding.facebookLoading.visibility = View.INVISIBLE
                binding.emailLoading.visibility = View.INVISIBLE
                binding.signInWithFacebook.isEnabled = true
                binding.signInWithGoogle.isEnabled = true
                binding.signInWithEmail.isEnabled = true
            }
            is Resource.Loading -> {
                // 2 Google, 1 Facebook, 3 email; any other value hides all three bars.
                binding.googleLoading.visibility = if (authViewModel.attemptCount == 2) View.VISIBLE else View.INVISIBLE
                binding.facebookLoading.visibility = if (authViewModel.attemptCount == 1) View.VISIBLE else View.INVISIBLE
                binding.emailLoading.visibility = if (authViewModel.attemptCount == 3) View.VISIBLE else View.INVISIBLE
            }
            null -> Unit
        }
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
