package app.upsell

import com.belmerix.speechify2.models.SubscriptionVariant
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testsupport.waitUntil
import java.util.concurrent.TimeUnit

/** The 23%-off sheet counts down, asks for the discounted product while open, and puts the normal one back. */
@RunWith(RobolectricTestRunner::class)
class DiscountUpsellSheetTest {

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun countsDownAndAsksForTheDiscountedProductWhileOpen() {
        HomeTestSupport.signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().use { controller ->
            val activity = controller.get()
            val sheet = DiscountUpsellSheet()
            sheet.show(activity.supportFragmentManager, "discount")
            waitUntil("the discount sheet", 5000) { sheet.binding != null }
            val billing = sheet.getSubscriptionViewModel().billingManager
            assertEquals(SubscriptionVariant.ANNUAL_108.productId, billing.subscriptionProductId)
            val binding = sheet.binding!!
            assertTrue(binding.txtDiscount.text.toString().contains("23%"))

            // the ten-minute countdown ticks every second
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            val first = binding.txtCountdownTimer.text.toString()
            assertTrue(first, first.startsWith("9 minutes"))
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
            val later = binding.txtCountdownTimer.text.toString()
            assertTrue(later, later.startsWith("8 minutes"))
            // still open: the user has no subscription, so nothing sends them home
            assertTrue(sheet.isAdded)

            // claiming asks billing for the discounted product (unpaid here: it reports why)
            binding.claimDiscountButton.performClick()
            waitUntil("billing's answer", 5000) { sheet.getSubscriptionViewModel().errorMessage.value != null }

            // closing puts the normal product back
            binding.closeButton.performClick()
            ShadowLooper.idleMainLooper()
            assertFalse(sheet.isAdded)
            assertEquals(SubscriptionVariant.ANNUAL_70.productId, billing.subscriptionProductId)
            assertNotEquals(SubscriptionVariant.ANNUAL_108.productId, billing.subscriptionProductId)
        }
    }
}
