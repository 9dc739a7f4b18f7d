package app.home

import android.view.View
import android.widget.SeekBar
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import androidx.lifecycle.ViewModelProvider
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.shared.SharedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSeekBar

/** J21: the speed picker shows the stored speed's band, and a drag sets the speed bands and the shared speed. */
@RunWith(RobolectricTestRunner::class)
class SpeedSettingsDialogTest {
    @Test
    fun dragSetsTheBandAndTheSharedSpeed() {
        // SharedViewModel must be built for this test's app, not a previous test's
        testsupport.forgetStaticViewModelFactory()
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val store = (app.generatedComponent() as AppComponent).preferences.get()
        store.selectedSpeed = 200

        // a subscriber: speeds above the free tier's cap are theirs (app.upsell.PremiumGatesTest has the free user)
        val uid = HomeTestSupport.signInEmailUser()
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid")
            .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false))
        // the picker is opened from Home
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        testsupport.waitUntil("the subscription", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.data != null }
        val dialog = SpeedSettingsDialog()
        dialog.show(activity.supportFragmentManager, "speed")
        ShadowLooper.idleMainLooper()

        val binding = dialog.binding
        // 200 wpm (1.0x) lies in the first band, up to 250 wpm
        assertEquals(View.VISIBLE, binding.slowerDescription.visibility)
        assertEquals(View.INVISIBLE, binding.averageDescription.visibility)
        assertEquals(1f, binding.slower.alpha)
        assertEquals(activity.getString(R.string.wpm_speed, 200), binding.wpmSpeed.text.toString())
        assertEquals(activity.getString(R.string.listening_speed, "1.0"), binding.listeningSpeed.text.toString())
        assertNotNull(dialog.firebaseCrashlytics)

        // the reader drags the slider up to 675 (700 wpm): the faster band, 3.5x
        val listener = (shadowOf(binding.speedSlider) as ShadowSeekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(binding.speedSlider)
        binding.speedSlider.progress = 675
        listener.onProgressChanged(binding.speedSlider, 675, true)
        listener.onStopTrackingTouch(binding.speedSlider)
        ShadowLooper.idleMainLooper()

        assertEquals(View.VISIBLE, binding.fasterDescription.visibility)
        assertEquals(View.INVISIBLE, binding.slowerDescription.visibility)
        assertEquals(0.3f, binding.slower.alpha)
        assertEquals(activity.getString(R.string.listening_speed, "3.5"), binding.listeningSpeed.text.toString())
        val shared = ViewModelProvider(activity)[SharedViewModel::class.java]
        assertEquals(700, shared.speedChanges.value!!.speed)
        assertEquals(700, store.selectedSpeed)

        binding.doneButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(SharedViewModel.SettingsAction.DISMISS_SPEED_SETTINGS, shared.settingsActions.value)
    }

    @Test
    fun bandsCoverTheWholeScale() {
        assertEquals(100, 0.wpm())
        assertEquals(900, 900.wpm())
        assertEquals(1.0f, 112.5f.comparisonMultiplierToAverage(), 0.01f)
    }
}
