/*
 * Checks that Home's subscription watch reacts to a cancelled trial by queueing one discount-offer
 * reminder and opening one discount sheet. Setup switches the post-trial discount flag on through
 * remote config defaults, then writes a Firestore subscriptionsInfo document and an expired
 * realtime-database subscription for the signed-in user. The test then opens Home, waits for the
 * sheet and the reminder, dismisses the sheet, and forces a second emission of the same state to
 * prove that neither action repeats.
 */
package app.upsell

import androidx.work.WorkManager
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import com.belmerix.speechify2.workers.DiscountOfferReminderWorker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.forgetStaticViewModelFactory
import testsupport.waitUntil
import java.util.Date

/**
 * The subscription watch (app.home.SubscriptionCollector, run by Home): a trial cancelled within
 * the year, with the post-trial discount switched on, queues the discount-offer reminder and opens
 * the discount sheet, each once.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionWatchTest {

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val component get() = app.generatedComponent() as AppComponent

    /**
     * Each run starts from a fresh view model factory and an empty realtime database, with the
     * discount flag on before Home reads remote config.
     */
    @Before
    fun setUp() {
        forgetStaticViewModelFactory()
        FirebaseDatabase.getInstance().reference.setValue(null)
        val remoteConfig = component.remoteConfig.get()
        testsupport.setRemoteConfigDefaults(remoteConfig, mapOf("android_post_trial_23_discount" to true)) {
            remoteConfig.getBoolean("android_post_trial_23_discount")
        }
    }

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        forgetStaticViewModelFactory()
    }

    @Test
    fun cancelledTrialGetsTheDiscountReminderAndSheetOnce() {
        val uid = HomeTestSupport.signInEmailUser()
        // latestApplicationAt is ten days back: 10 × 24 × 3600 × 1000 = 864,000,000 ms, well
        // inside a year.
        FirebaseFirestore.getInstance().collection("subscriptionsInfo").document("GPA.cancelled-$uid").set(
            mapOf(
                "userId" to uid,
                "orderId" to "GPA.cancelled-$uid",
                "updatedAt" to System.currentTimeMillis(),
                "cancelledTrial" to true,
                "latestApplicationAt" to Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000),
            )
        )
        val subscription = FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid")
        // Expired and CANCELLED together make the subscription look like a lapsed trial rather
        // than an active plan.
        subscription.setValue(
            mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to true, "status" to "CANCELLED")
        )
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The longest wait in these tests, since the sheet appears only after both the
            // Firestore and realtime-database reads have arrived.
            waitUntil("the discount sheet", 20_000) {
                activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG) is DiscountUpsellSheet
            }
            val work = WorkManager.getInstance(app)
            // A lambda so that each call queries WorkManager again instead of reusing the first
            // snapshot.
            val reminders = { work.getWorkInfosByTag(DiscountOfferReminderWorker::class.java.name).get() }
            waitUntil("the discount reminder", 5000) { reminders().isNotEmpty() }
            val prefs = component.preferences.get()
            // These two flags record that the reminder and the sheet were already used; the repeat
            // check below depends on them.
            assertTrue(prefs.isDiscountedOfferNotificationShown)
            assertTrue(prefs.preferences.getBoolean("IS_DISCOUNTED_UPSELL_DIALOG_SHOWN", false))

            // the next emission of the same state queues nothing more and asks for no second sheet
            activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG)!!
                .let { (it as DiscountUpsellSheet).dismiss() }
            // Writing the same productId again makes the database emit an unchanged subscription,
            // which the watch receives as a new event.
            subscription.child("productId").setValue("com.speechify.6999.annualsub")
            // nothing to wait for when nothing should happen: give the emission time, then look
            Thread.sleep(500)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            // Still exactly one reminder and no sheet, even though the sheet had been dismissed
            // and the same state arrived again.
            assertEquals(1, reminders().size)
            assertEquals(null, activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG))
        }
    }
}
