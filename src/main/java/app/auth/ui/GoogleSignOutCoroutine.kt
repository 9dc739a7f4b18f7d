package app.auth.ui

import android.content.Intent
import com.belmerix.speechify2.screens.auth.AuthActivity
import kotlinx.coroutines.tasks.await

/**
 * Signs out of the Google Sign-In client and launches the sign-in intent.
 * This function is suspended until the sign-out is complete.
 *
 * @param activity The AuthActivity instance.
 */
internal suspend fun signOutGoogleAndLaunchSignIn(activity: AuthActivity) {
    // Sign-out must finish before the sign-in intent is launched. await suspends here and rethrows
    // if the task failed.
    activity.googleSignInClient.signOut().await()

    val intent: Intent = activity.googleSignInClient.signInIntent
    activity.googleLauncher.launch(intent)
    activity.disableAuthButtons()
}
