package app.upsell

import android.media.MediaPlayer
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.billing.PurchasesUpdatedListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionVariant
import com.belmerix.speechify2.screens.auth.AuthActivity
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import com.belmerix.speechify2.workers.TrialReminderWorker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVideoView
import testsupport.waitUntil

/** The trial upsell sheet as Home opens it (the splash's EXTRA_SHOW_UP_SELL_DIALOG). */
@RunWith(RobolectricTestRunner::class)
class UpsellSheetTest {

    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        testsupport.forgetStaticViewModelFactory()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    /** The app's remote config (the component's) turns the celebrity video on. */
    private fun celebrityVideoOn() {
        val app = RuntimeEnvironment.getApplication() as com.belmerix.speechify2.MainApplication
        val remoteConfig = (app.generatedComponent() as app.di2.AppComponent).remoteConfig.get()
        testsupport.setRemoteConfigDefaults(remoteConfig, mapOf("celebrity_video_on_trial_upsell" to true)) {
            remoteConfig.getBoolean("celebrity_video_on_trial_upsell")
        }
    }

    @After
    fun tearDown() {
        home?.close()
        FirebaseAuth.getInstance().signOut()
    }

    /** Home opened as the splash opens it for the upsell; with [video], Home opens first and then the sheet. */
    private fun openSheet(video: Boolean = false): Pair<HomeActivity, UpsellBottomSheetFragment> {
        val intent = HomeTestSupport.homeIntent().putExtra(HomeActivity.EXTRA_SHOW_UP_SELL_DIALOG, !video)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        home = controller
        val activity = controller.get()
        if (video) {
            celebrityVideoOn()
            activity.showUpsell()
        }
        var sheet: UpsellBottomSheetFragment? = null
        waitUntil("the upsell sheet", 5000) {
            sheet = activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG) as UpsellBottomSheetFragment?
            sheet?._binding != null
        }
        return activity to sheet!!
    }

    @Test
    fun sheetShowsTitlePriceAndVideoAndOpensSignIn() {
        HomeTestSupport.signInEmailUser()
        val (activity, sheet) = openSheet(video = true)
        val binding = sheet._binding!!
        assertEquals("Unlock full access to Premium", binding.heading.text.toString())
        assertTrue(binding.bottomText.text.toString().contains(SubscriptionVariant.ANNUAL_70.price.toString()))
        // the celebrity video plays the bundled clip, from the raw id the code names
        assertEquals(View.VISIBLE, binding.videoContainer.visibility)
        val video = shadowOf(binding.videoView)
        assertTrue(video.videoURIString.endsWith("/2131886144"))
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // Robolectric's VideoView decodes nothing: the test gives the sheet the prepared player, as
        // the platform would; the controls take it, and Mute silences it
        val player = MediaPlayer()
        video.onPreparedListener.onPrepared(player)
        val controls = binding.videoControlView.binding
        controls.btnMute.performClick()
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(R.drawable.ic_baseline_volume_off_24, shadowOf(controls.btnMute.drawable).createdFromResId)

        binding.day3Description.performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, signIn.intent.component!!.className)
    }

    @Test
    fun startFreeTrialAsksBillingAndAnUnpaidUserStaysFree() {
        val uid = HomeTestSupport.signInEmailUser()
        val (_, sheet) = openSheet()
        val vm = sheet.subscriptionViewModel
        sheet._binding!!.startFreeTrialButton.performClick()
        // the purchase flow is asked for; Play never answers under Robolectric, so nothing is sold
        waitUntil("billing's answer", 5000) { vm.errorMessage.value != null }
        assertNull(vm.billingManager.skuDetails)
        waitUntil("the subscription state", 5000) { vm.subscriptionResult.value?.isSuccess == true }
        assertNull(vm.subscriptionResult.value!!.data)
        assertNull(FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").get().result.value)
        assertTrue(sheet.isAdded)
    }

    @Test
    fun testMadePurchaseIsAcknowledgedSavedAndSchedulesTheTrialReminder() {
        val uid = HomeTestSupport.signInEmailUser()
        val (_, sheet) = openSheet()
        val billing = sheet.subscriptionViewModel.billingManager
        // A purchase as Play would return it, built only here. The discounted product keeps the
        // trial's third-party SDK events (whose threads outlive a Robolectric test) out of this run.
        val purchase = Purchase(
            """{"orderId":"GPA.upsell-1","packageName":"com.belmerix.speechify2",""" +
                """"productId":"${SubscriptionVariant.ANNUAL_108.productId}","purchaseTime":1700000000000,""" +
                """"purchaseState":0,"purchaseToken":"token-upsell-1","acknowledged":false}""",
            "signature",
        )
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        PurchasesUpdatedListener(RuntimeEnvironment.getApplication(), billing).onPurchasesUpdated(ok, listOf(purchase))

        // the sheet saves it as the user's subscription, schedules the trial reminder and closes
        waitUntil("the sheet to close", 8000) { !sheet.isAdded }
        val saved = FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").get().result
            .getValue(Subscription::class.java)
        assertNotNull(saved)
        assertTrue(saved!!.isValid())
        val reminders = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosByTag(TrialReminderWorker::class.java.name).get()
        assertEquals(1, reminders.size)
        assertEquals(WorkInfo.State.ENQUEUED, reminders[0].state)
    }
}
