/*
 * Exercises the free tier's limits through the real Home screen and the app's injected component.
 * Each test signs in an email user, optionally writes a subscription record under
 * userSubscriptions/<uid>, waits for the subscription view model to report its state, and then
 * drives a picker: the speed slider through its change listener, or the voice sheet through its
 * Done button. Shared state is reset around every test: the static view model factory is forgotten
 * and the whole realtime database is wiped, so one test's subscription cannot reach the next. The
 * lapsed-subscriber test needs no screen and builds the view model straight from the component's
 * factory.
 */
package app.upsell

import android.widget.SeekBar
import app.di2.AppComponent
import androidx.lifecycle.ViewModelProvider
import app.home.SpeedSettingsDialog
import app.home.VoiceSettingsBottomSheet
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSeekBar
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale
import testsupport.forgetStaticViewModelFactory
import testsupport.waitUntil

/** The premium speed gate in the speed picker, the premium voice gate in the voice picker and the lapsed subscriber's downgrade. */
@RunWith(RobolectricTestRunner::class)
class PremiumGatesTest {

    /**
     * Cast to AppComponent so the tests can reach the same preferences store, text-to-speech
     * engine and view model factory that the app itself uses.
     */
    private val component get() =
        (RuntimeEnvironment.getApplication() as MainApplication).generatedComponent() as AppComponent

    /**
     * Runs before every test so the subscription view model is built fresh and finds no record
     * left behind by an earlier test.
     */
    @Before
    fun clearSubscriptions() {
        forgetStaticViewModelFactory()
        // Writing null at the root clears every path, including any userSubscriptions entry from a
        // previous test.
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        forgetStaticViewModelFactory()
    }

    /**
     * Replays a touch drag on the listener the dialog installed: start, a user-driven progress
     * change, then stop, in that order.
     */
    private fun drag(bar: SeekBar, progress: Int) {
        val listener = (shadowOf(bar) as ShadowSeekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        // fromUser is true here because a bare progress assignment reports itself as programmatic,
        // and a picker may treat that differently.
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
        // Lets any work the listener posts, such as showing the upsell, run before the caller
        // asserts.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun freeUserAboveTheCapGetsTheUpsellAndTheFreeSpeedBack() {
        val store = component.preferences.get()
        store.selectedSpeed = 200
        HomeTestSupport.signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // With no subscription stored, success with null data means "free user"; moving the
            // slider before this could be judged against a state that has not loaded yet.
            waitUntil("the subscription state", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.isSuccess == true }
            val dialog = SpeedSettingsDialog()
            dialog.show(activity.supportFragmentManager, "speed")
            ShadowLooper.idleMainLooper()

            // 675 on the slider is 700 wpm, above the free tier's 400
            drag(dialog.binding.speedSlider, 675)

            // The stored speed is pulled back to the free cap rather than left at 200 or raised to
            // 700.
            assertEquals(400, store.selectedSpeed)
            val upsell = activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG) as UpsellBottomSheetFragment
            // The upsell carries the speed the user asked for, 700, not the capped 400.
            assertEquals(700, upsell.requireArguments().getInt("ARG_TARGETED_SPEED"))
            assertEquals("Unlock full access to Premium", activity.subscriptionViewModel.upsellTitle.value)
        }
    }

    @Test
    fun payingUserKeepsTheFasterSpeed() {
        val store = component.preferences.get()
        store.selectedSpeed = 200
        val uid = HomeTestSupport.signInEmailUser()
        // A record with hasExpired false, written before Home opens, so the first subscription
        // emission already reports a paying user.
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid")
            .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false))
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // Unlike the free case, this waits for non-null data so that the record itself has
            // been read.
            waitUntil("the subscription", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.data != null }
            val dialog = SpeedSettingsDialog()
            dialog.show(activity.supportFragmentManager, "speed")
            ShadowLooper.idleMainLooper()

            drag(dialog.binding.speedSlider, 675)

            // Same drag as the free test: the full 700 is stored and no upsell fragment is added.
            assertEquals(700, store.selectedSpeed)
            assertEquals(null, activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG))
        }
    }

    @Test
    fun freeUserPickingAPremiumVoiceGetsTheUpsellAndTheDefaultVoice() {
        // the device's own voice, the default for a free user
        ShadowTextToSpeech.addVoice(android.speech.tts.Voice("en-gb-x-gba-local", Locale.UK, 300, 200, false, emptySet()))
        // The preferences store is read back after the sheet closes to see which voice was kept.
        val store = component.preferences.get()
        HomeTestSupport.signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().use { controller ->
            val activity = controller.get()
            waitUntil("the subscription state", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.isSuccess == true }
            val shared = ViewModelProvider(activity)[SharedViewModel::class.java]
            // the device engine reports itself ready (Robolectric's never does on its own)
            shadowOf(component.textToSpeech.get()).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            ShadowLooper.idleMainLooper()
            val sheet = VoiceSettingsBottomSheet()
            sheet.show(activity.supportFragmentManager, "voice")
            ShadowLooper.idleMainLooper()

            // Amy is set directly as the premium choice; Done then applies it.
            sheet.selectedVoice = Voice.Amy // (a tap on its row selects it: VoiceSettingsBottomSheetTest)
            sheet.binding!!.btnDone.performClick()
            ShadowLooper.idleMainLooper()

            // The expected fallback is computed from the same ready engine the app uses, so the
            // test does not hard-code a voice name.
            val default = Voice.getDefaultVoice(shared.getTtsIfReady())!!
            assertFalse(default.isPremium)
            assertEquals(default.name, store.selectedVoice)
            // The fallback is both stored in preferences and emitted on voiceChanges, so listeners
            // hear the same voice that was saved.
            assertEquals(default, shared.voiceChanges.value!!.voice)
            assertNotNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG) as UpsellBottomSheetFragment?)
            assertEquals("Unlock full access to Premium", activity.subscriptionViewModel.upsellTitle.value)
        }
    }

    @Test
    fun lapsedSubscriberIsDowngradedToTheFreeSpeed() {
        val store = component.preferences.get()
        store.selectedSpeed = 700
        val uid = HomeTestSupport.signInEmailUser()
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid")
            .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to true))
        // No activity is opened: the view model alone, from the component's factory, both loads
        // the subscription and downgrades the speed.
        val vm = component.subscriptionViewModelFactory().create(SubscriptionViewModel::class.java)
        waitUntil("the subscription", 5000) { vm.subscriptionResult.value?.data != null }
        // An expired record drops a stored 700 to the free 400 without any picker being touched.
        waitUntil("the downgrade", 5000) { store.selectedSpeed == 400 }
    }
}
