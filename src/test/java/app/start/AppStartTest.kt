package app.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity
import com.belmerix.speechify2.screens.onboarding.WelcomeFragment
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start, as the README's start command runs it: launch the launcher, follow it to the
 * first screen, and save a screenshot of that screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        // the launcher queued the drip upload: its WorkManager finishes before this app goes
        testsupport.forgetWorkManager()
    }

    @Test
    fun newUserLandsOnOnboardingFirstStep() {
        // The launcher is not made visible: the system splash it shows keeps cancelling frames
        // until the app moves on, which a window under native graphics would redraw forever.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java)
            .create().start().postCreate(null).resume()
        ShadowLooper.idleMainLooper()
        val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        splash.pause().stop().destroy()
        assertEquals(OnboardingActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.get().isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper()
        val activity: FragmentActivity = onboarding.get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        assertEquals(R.id.welcomeFragment, host.navController.currentDestination!!.id)
        val welcome = host.childFragmentManager.primaryNavigationFragment as WelcomeFragment
        val message = welcome.requireView().findViewById<TextView>(R.id.messageText)
        assertTrue(message.text.toString(), message.text.contains("Speechify"))

        saveScreenshot(activity.window.decorView, File("target/start-screen.png"))
    }

    private fun saveScreenshot(root: View, file: File) {
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
