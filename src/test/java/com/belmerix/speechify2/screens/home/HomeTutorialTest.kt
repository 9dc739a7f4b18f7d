/*
 * Runs Home's two-step tutorial with Robolectric and checks what it leaves behind. The test signs
 * in an email user, writes a trial subscription to the Realtime Database, starts Home and waits
 * for the first tap target. It taps that target on the first library row, waits for a second
 * target and taps it on the add button. Only after the second tap must the seen flag be saved, the
 * chooser dialog show and the trial first-action sheet be added. A second Home then reads the same
 * preferences and must show no tap target. shownTapTarget finds the newest target on the decor
 * view, and tap sends it a synthetic touch.
 */
package com.belmerix.speechify2.screens.home

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.home.TrialFirstActionFragment
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.forgetStaticViewModelFactory
import java.time.Duration

/** Home's tutorial, the tap targets on the first row and the add button, shown once. */
@RunWith(RobolectricTestRunner::class)
class HomeTutorialTest {
    /**
     * Opened with the same name and mode that Home uses, so the test reads the SEEN_HOME_TUTORIALS
     * flag that Home writes.
     */
    private val settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        // Runs after every test, even a failed one, so the next test starts with no signed-in
        // user.
        FirebaseAuth.getInstance().signOut()
        forgetStaticViewModelFactory()
    }

    /** The tutorial's tap target on screen once it has expanded, other than [previous]. */
    private fun shownTapTarget(activity: HomeActivity, previous: TapTargetView? = null): TapTargetView {
        // Set inside the wait's lambda, so it must be lateinit; it is read only after the wait has
        // succeeded.
        lateinit var shown: TapTargetView
        // The newest tap target is taken to be the decor view's last child. Passing [previous]
        // makes the wait go on while the target that was already tapped is still last.
        waitUntil("a tap target", 20_000) {
            ((activity.window.decorView as ViewGroup).children.lastOrNull() as? TapTargetView)
                ?.takeIf { it !== previous }?.also { shown = it } != null
        }
        // its expand animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Returned only after two seconds of looper time, so later taps reach the fully expanded
        // target.
        return shown
    }

    /** Taps [tapTarget] at the centre of the view it points at. */
    private fun tap(tapTarget: TapTargetView, view: View) {
        // The two screen positions turn the view's centre into the target's own coordinates. For a
        // 100×50 view at (40, 600) and a target at (0, 24), x = 40 − 0 + 50 = 90 and y = 600 − 24
        // + 25 = 601.
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val own = IntArray(2).also { tapTarget.getLocationOnScreen(it) }
        val x = (at[0] - own[0] + view.width / 2).toFloat()
        val y = (at[1] - own[1] + view.height / 2).toFloat()
        val time = SystemClock.uptimeMillis()
        tapTarget.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        tapTarget.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the work the tap posted to the main looper, so the next assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstHomeRunsTheTutorialWhoseEndOpensTheChooserAndTheTrialSheet() {
        // a trial user (userSubscriptions/{uid}, as the server writes it)
        val uid = signInEmailUser()
        // Written before Home starts, so Home's subscription check can find the trial.
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").setValue(
            mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false, "status" to "TRIAL")
        )
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            val rowTarget = shownTapTarget(activity)
            // the trial is known while the tutorial runs: the first-action sheet waits for it
            waitUntil("the trial signal", 20_000) { activity.homeViewModel.refreshEvents.value == true }
            tap(rowTarget, activity.binding.recyclerView.getChildAt(0))
            // Passing rowTarget makes this return the add button's target, not the row target that
            // may still be attached.
            val fabTarget = shownTapTarget(activity, rowTarget)
            // Commits pending fragment transactions first, so a null here means no trial sheet was
            // added, not just that one is waiting to be committed.
            activity.supportFragmentManager.executePendingTransactions()
            assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.TRIAL_TAG))
            assertFalse(settings.getBoolean(HomeActivity.SEEN_HOME_TUTORIALS, false))

            tap(fabTarget, activity.binding.fab)
            assertTrue(activity.addDocumentDialog!!.isShowing)
            assertTrue(settings.getBoolean(HomeActivity.SEEN_HOME_TUTORIALS, false))
            activity.supportFragmentManager.executePendingTransactions()
            assertTrue(activity.supportFragmentManager.findFragmentByTag(HomeActivity.TRIAL_TAG) is TrialFirstActionFragment)
        }
        // a second Home shows no tutorial
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // Waits until rows exist, so a tutorial would have something to point at, then gives
            // it the same two seconds before checking.
            waitUntil("rows laid out") { activity.binding.recyclerView.childCount > 0 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue((activity.window.decorView as ViewGroup).children.none { it is TapTargetView })
        }
    }
}
