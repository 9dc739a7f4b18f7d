package app.home

import androidx.core.view.children
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeActivity
import java.util.Collections
import kotlin.jvm.internal.Lambda

/**
 * Shows the home tutorial once. It marks hasStarted so the activity knows a tap-target sequence is
 * running.
 */
class HomeTutorialStarter(private val activity: HomeActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // HomeTutorialCallback.c() stores true under this key, so once the sequence finishes every
        // later call returns here.
        if (activity.preferences.preferences.getBoolean("SEEN_HOME_TUTORIALS", false)) {
            return
        }

        val sequence = t7.d_2(this.activity)
        // first() throws if the recycler view has no child yet, so items must be laid out before
        // this runs.
        val tapTargetRecycler = t7.g_2(
            activity.binding.recyclerView.children.first(),
            activity.getString(R.string.activity_home_title_tap_target_recyclerview),
            activity.getString(R.string.activity_home_description_tap_target_recyclerview)
        ).apply {
            c = 200
            i = false
            f = R.color.black
            h = false
        }
        val tapTargetFab = t7.g_2(
            activity.binding.fab,
            activity.getString(R.string.activity_home_title_tap_target_fab),
            activity.getString(R.string.activity_home_description_tap_target_fab)
        ).apply {
            // Stores the fab's view id so HomeTutorialCallback can recognise this target.
            g = activity.binding.fab.id
            f = R.color.black
            j = true
            h = false
        }
        Collections.addAll(sequence.b, tapTargetRecycler, tapTargetFab)
        sequence.d = HomeTutorialCallback(activity)
        // start the sequence unless it has no targets or is already running
        if (!sequence.b.isEmpty() && !sequence.c) {
            sequence.c = true
            sequence.a()
        }
        activity.hasStarted = true
    }
}
