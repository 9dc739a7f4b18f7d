package app.home

import android.view.MotionEvent
import android.view.View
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
import org.robolectric.shadows.ShadowLooper

/** The speed picker shows the stored speed's band, and a finger on the slider sets the speed bands and the shared speed, a tap on a band too (with the free cap). */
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

        // the reader drags the slider with a finger up to 675 (700 wpm): the faster band, 3.5x
        layout(binding.root)
        val slider = binding.speedSlider
        touch(slider, MotionEvent.ACTION_DOWN, slider.height / 2f)
        touch(slider, MotionEvent.ACTION_MOVE, slider.height / 3f)
        touch(slider, MotionEvent.ACTION_UP, slider.height * (900 - 675) / 900f)
        ShadowLooper.idleMainLooper()
        assertEquals(675, slider.progress)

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
    fun aFreeUserTappingTheSpeedReaderBandGetsTheCapAndTheUpsell() {
        testsupport.forgetStaticViewModelFactory()
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val store = (app.generatedComponent() as AppComponent).preferences.get()
        store.selectedSpeed = 200
        HomeTestSupport.signInEmailUser()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        testsupport.waitUntil("the subscription state", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.isSuccess == true }
        val dialog = SpeedSettingsDialog()
        dialog.show(activity.supportFragmentManager, "speed")
        ShadowLooper.idleMainLooper()

        // a tap near the top of the bands (the speed reader's, 820 wpm) is above the free tier's 400
        layout(dialog.binding.root)
        val levels = dialog.binding.speedLevels
        touch(levels, MotionEvent.ACTION_DOWN, levels.height / 10f)
        touch(levels, MotionEvent.ACTION_UP, levels.height / 10f)
        ShadowLooper.idleMainLooper()

        assertEquals(400, store.selectedSpeed)
        val upsell = activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG)!!
        assertEquals(820, upsell.requireArguments().getInt("ARG_TARGETED_SPEED"))
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    private fun touch(view: View, action: Int, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, action, view.width / 2f, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun bandsCoverTheWholeScale() {
        assertEquals(100, 0.wpm())
        assertEquals(900, 900.wpm())
        assertEquals(1.0f, 112.5f.comparisonMultiplierToAverage(), 0.01f)
    }
}
