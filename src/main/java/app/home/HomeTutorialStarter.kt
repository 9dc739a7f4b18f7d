/*
 * Builds and starts the two-step home tutorial unless it was already seen, pointing first at the
 * library list's first row and then at the fab; HomeTutorialCallback handles each step and the
 * finish.
 */
package app.home

import androidx.core.view.children
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import java.util.Collections
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 lets an instance be passed wherever a () -> Unit is expected.
 */
class HomeTutorialStarter(private val activity: HomeActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // HomeTutorialCallback.onSequenceFinish() stores true under this key, so once the sequence finishes every
        // later call returns here.
        if (activity.preferences.preferences.getBoolean("SEEN_HOME_TUTORIALS", false)) {
            return
        }

        val sequence = TapTargetSequence(this.activity)
        // children.first() throws NoSuchElementException if the list has no laid-out rows yet, so
        // this must run after the first item is on screen.
        val tapTargetRecycler = TapTarget.forView(
            activity.binding.recyclerView.children.first(),
            activity.getString(R.string.activity_home_title_tap_target_recyclerview),
            activity.getString(R.string.activity_home_description_tap_target_recyclerview)
        ).apply {
            targetRadius(200)
            cancelable(false)
            outerCircleColor(R.color.black)
            drawShadow(false)
        }
        val tapTargetFab = TapTarget.forView(
            activity.binding.fab,
            activity.getString(R.string.activity_home_title_tap_target_fab),
            activity.getString(R.string.activity_home_description_tap_target_fab)
        ).apply {
            // HomeTutorialCallback uses this id to recognise the fab step and forward its click.
            id(activity.binding.fab.id)
            outerCircleColor(R.color.black)
            tintTarget(true)
            drawShadow(false)
        }
        sequence.targets(tapTargetRecycler, tapTargetFab)
        sequence.listener(HomeTutorialCallback(activity))
        // start the sequence unless it has no targets or is already running
        sequence.start()
        // Reset to false in HomeTutorialCallback.onSequenceFinish().
        activity.hasStarted = true
    }
}
