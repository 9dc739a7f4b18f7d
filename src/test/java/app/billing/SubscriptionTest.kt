/*
 * Exercises the billing and subscription classes from the application's generated component under
 * Robolectric, against Firebase Realtime Database and counters read from Purchases and Intercom.
 * setUp clears the whole database and starts the Facebook SDK. Each test signs in anonymously, and
 * signOut runs after it. The tests cover a billing flow that gets no product details, a purchase
 * fed to PurchasesUpdatedListener and saved through SubscriptionViewModel, trial events for a
 * two-purchase update, and the chat upsell for a free user. They also cover word counting,
 * watchers stopping under concurrent writes, and an empty purchase list. Waits poll through
 * waitUntil with a 5000 limit.
 */
package app.billing

import testsupport.waitUntil

import android.app.Activity
import app.auth.SubscriptionRepository
import app.di2.AppComponent
import app.storage.WordUsageTracker
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionVariant
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.revenuecat.purchases.Purchases
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Subscriptions through the app's own billing classes: under Robolectric billing answers unpaid; only
 * the purchase the test builds here succeeds.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /**
     * Taken from the running application; the view model factory, preferences and subscription
     * repository all come from it.
     */
    private lateinit var component: AppComponent

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        component = app.generatedComponent() as AppComponent
        // Writing null at the root clears every node, so no userSubscriptions entry is left over
        // from an earlier test.
        FirebaseDatabase.getInstance().reference.setValue(null)
        // Robolectric runs no FacebookInitProvider: the test starts the SDK the purchase events use.
        @Suppress("DEPRECATION")
        com.facebook.FacebookSdk.sdkInitialize(app)
    }

    /**
     * Runs after each test, so the next one signs in as a new anonymous user with a new uid.
     */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** The stand-ins' tasks complete at once; Tasks.await refuses the main thread. */
    private fun <T> done(task: com.google.android.gms.tasks.Task<T>): T {
        // Polls until the task completes. task.result then throws if the task failed, as the Tasks
        // API does, so a failed task fails the test.
        waitFor("the task") { task.isComplete }
        return task.result
    }

    private fun viewModel(): SubscriptionViewModel =
        component.subscriptionViewModelFactory().create(SubscriptionViewModel::class.java)

    /**
     * Passes 5000 as the limit to waitUntil; what names the condition being waited on.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = waitUntil(what, 5000, condition)

    /** A purchase as Play would return it; built only here, in the tests. */
    private fun testPurchase(sku: String, order: String = "GPA.test-1") = Purchase(
        """{"orderId":"$order","packageName":"com.belmerix.speechify2","productId":"$sku",""" +
            """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-$order","acknowledged":false}""",
        "signature",
    )

    @Test
    fun buyPathStaysUnpaidUnderRobolectric() {
        val uid = done(FirebaseAuth.getInstance().signInAnonymously()).user!!.uid
        val vm = viewModel()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A bare Activity is enough to start the flow. With no product details, the view model
        // reports an error instead of showing a purchase sheet.
        vm.launchBillingFlow(activity)
        waitFor("the error message") { vm.errorMessage.value != null }
        // No product details ever arrive: nothing can be bought, and nothing is granted.
        assertNull(vm.billingManager.skuDetails)
        // Nothing was written under the user's subscription node.
        assertNull(done(FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").get()).value)
        waitFor("the subscription state") { vm.subscriptionResult.value?.isSuccess == true }
        // The subscription state loads successfully but holds no subscription.
        assertNull(vm.subscriptionResult.value!!.data)
    }

    @Test
    fun testPurchaseIsRecordedAndGrantsPremium() {
        val uid = done(FirebaseAuth.getInstance().signInAnonymously()).user!!.uid
        val vm = viewModel()
        val billing = vm.billingManager
        // The discounted product: its path leaves out the trial's AppsFlyer / Facebook / Firebase
        // events, whose SDK threads outlive the test and end the test JVM under Robolectric.
        val purchase = testPurchase(SubscriptionVariant.ANNUAL_108.productId)
        // Baseline for the sync counter, so the assertion below checks one more sync rather than
        // an absolute count.
        val syncsBefore = Purchases.sharedInstance.syncCount
        val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Calls the listener as Play would after a purchase, with an OK result and one purchase.
        PurchasesUpdatedListener(RuntimeEnvironment.getApplication(), billing).onPurchasesUpdated(result, listOf(purchase))
        waitFor("the purchase update") { billing.purchasesLive.value != null }
        // A single purchase update triggers exactly one sync.
        assertEquals(syncsBefore + 1, Purchases.sharedInstance.syncCount)
        // The purchase state is stored in preferences as PURCHASED.
        assertEquals(Purchase.PurchaseState.PURCHASED, component.preferences.get().currentPurchaseState)

        // Hands the purchases the listener published to the view model, which writes the
        // subscription to the database.
        vm.createSubscription(billing.purchasesLive.value!!)
        waitFor("the saved subscription") { vm.subscriptionResult.value?.data?.productId != null }
        val saved = done(FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").get())
            .getValue(Subscription::class.java)!!
        assertEquals(SubscriptionVariant.ANNUAL_108.productId, saved.productId)
        // The saved subscription has the purchased product id and passes isValid.
        assertTrue(saved.isValid())

        // A subscriber gets the support chat.
        val opened = Intercom.client().messengerOpened
        vm.onChatPressed()
        // A subscriber's chat press opens the messenger exactly once.
        assertEquals(opened + 1, Intercom.client().messengerOpened)
    }

    @Test
    fun trialEventsGoOutOnceForTheNewPurchaseNotOncePerListedPurchase() {
        done(FirebaseAuth.getInstance().signInAnonymously())
        val billing = viewModel().billingManager
        fun trialEvents() = Intercom.client().loggedEvents.filter { it.first == "trial_started" }
        // Only events logged after this count are checked, so events from earlier tests do not
        // interfere.
        val before = trialEvents().size
        // Play hands back two trial purchases in one update
        val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        PurchasesUpdatedListener(RuntimeEnvironment.getApplication(), billing).onPurchasesUpdated(
            result,
            listOf(testPurchase(SubscriptionVariant.ANNUAL_70.productId, "GPA.trial-1"), testPurchase(SubscriptionVariant.ANNUAL_140.productId, "GPA.trial-2")),
        )
        // There is no wait before this read: the test expects the event to be logged before
        // onPurchasesUpdated returns.
        val sent = trialEvents().drop(before)
        assertEquals(1, sent.size)
        // The one event names the first purchase's product, ANNUAL_70, and not the second.
        assertEquals(SubscriptionVariant.ANNUAL_70.productId, sent[0].second["skus"])
    }

    @Test
    fun freeUserAskingForChatGetsTheUpsell() {
        done(FirebaseAuth.getInstance().signInAnonymously())
        val vm = viewModel()
        // Waits until the subscription state has loaded, so onChatPressed sees a user without a
        // subscription.
        waitFor("the subscription state") { vm.subscriptionResult.value?.isSuccess == true }
        val opened = Intercom.client().messengerOpened
        vm.onChatPressed()
        // Runs work posted to the main looper before the messenger count and upsell title are
        // read.
        ShadowLooper.idleMainLooper()
        assertEquals(opened, Intercom.client().messengerOpened)
        assertEquals("Unlock support with Premium", vm.upsellTitle.value)
    }

    @Test
    fun wordsListenedAreTakenFromWordsLeft() {
        val uid = done(FirebaseAuth.getInstance().signInAnonymously()).user!!.uid
        val repo: SubscriptionRepository = component.subscriptionRepository.get()
        val tracker = CountingTracker()
        repo.listener = tracker
        // The node starts at 1000 words left.
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid/resource/wordsLeft").setValue(1000)
        repo.onWordsListened(300, true)
        repo.onWordsListened(50, false)
        repo.syncWordsLeft()
        val left = done(FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid/resource/wordsLeft").get()).value
        // Only the 300 words reported with true are taken: 1000 − 300 = 700. The 50 reported with
        // false leave wordsLeft as it was.
        assertEquals(700, (left as Number).toInt())
        // Both tracker counters read 0 after syncWordsLeft.
        assertEquals(0, tracker.getWordsUsed())
        assertEquals(0, tracker.getFreeWordsUsed())
        assertFalse(repo.isSyncing)
    }

    /** Watchers of the subscription stop on several threads while writes tell the others (the database's listener list changes meanwhile). */
    @Test
    fun subscriptionWatchersStopWhileTheyAreTold() {
        val uid = done(FirebaseAuth.getInstance().signInAnonymously()).user!!.uid
        val repo = component.subscriptionRepository.get()
        val node = FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid/productId")
        // The Default dispatcher spreads the writer and the watchers over several threads.
        runBlocking(Dispatchers.Default) {
            // 2000 writes to the watched node, yielding after each so watchers run in between.
            val writer = launch { repeat(2000) { node.setValue("product-$it"); yield() } }
            // Eight watchers each take a first value 300 times. first() ends each collection after
            // one value, so the listener list changes while writes arrive. The test passes if
            // nothing throws.
            List(8) { async { repeat(300) { repo.listenToUserSubscription().first() } } }.awaitAll()
            writer.join()
        }
    }

    @Test
    fun emptyPurchaseListIsAFailureNotSuccess() {
        done(FirebaseAuth.getInstance().signInAnonymously())
        val vm = viewModel()
        waitFor("the subscription state") { vm.subscriptionResult.value?.isSuccess == true }
        // An empty list has no purchase to save and must give a failure.
        vm.createSubscription(emptyList())
        waitFor("the failure") { vm.subscriptionResult.value?.isFailure == true }
        // The failure carries an error.
        assertNotNull(vm.subscriptionResult.value!!.error)
    }

    /**
     * Keeps the two word counts in plain fields; clearWordCounts sets both back to 0.
     */
    private class CountingTracker : WordUsageTracker {
        var hd = 0
        var free = 0
        override fun clearWordCounts() { hd = 0; free = 0 }
        override fun addWordsUsed(words: Int) { hd += words }
        override fun addFreeWordsUsed(words: Int) { free += words }
        override fun getWordsUsed() = hd
        override fun getFreeWordsUsed() = free
    }
}
