/*
 * Reacts to steps of the home tutorial sequence: a click on the fab target runs the fab's own
 * click handler, and finishing marks the tutorial seen and may open the trial first-action dialog.
 */
package app.home

import app.preferences.PreferenceUtils
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.belmerix.speechify2.screens.home.HomeActivity

@Suppress("ktlint:custom:libraryDeclarationsCheck")
class HomeTutorialCallback(private val activity: HomeActivity) :
    TapTargetSequence.Listener {
    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
        // Matches the id that HomeTutorialStarter assigns to the fab target.
        val isFabTarget = lastTarget != null && lastTarget.id() == activity.binding.fab.id
        if (isFabTarget && targetClicked) {
            activity.addFab_OnClick()
        }
    }

    override fun onSequenceFinish() {
        PreferenceUtils.putBoolean(activity.preferences.preferences, "SEEN_HOME_TUTORIALS", true)
        activity.hasStarted = false

        if (activity.homeViewModel.refreshEvents.value == true &&
            !activity.preferences.preferences.getBoolean("SEEN_TRIAL_FIRST_ACTION_VIEW", false)
        ) {
            activity.showTrialFirstActionDialog()
        }
    }

    /**
     * Nothing is stored here, so a cancelled tutorial is not marked seen.
     */
    override fun onSequenceCanceled(lastTarget: TapTarget?) {
    }
}
