package app.home

import app.preferences.PreferenceUtils
import com.belmerix.speechify2.screens.home.HomeActivity

@Suppress("ktlint:custom:libraryDeclarationsCheck")
class HomeTutorialCallback(private val activity: HomeActivity) :
    t7.d_2.b_2 {
    override fun b(lastTarget: t7.c_2?, targetClicked: Boolean) {
        // A target counts as the fab only by the view id HomeTutorialStarter stored; a null target
        // never matches.
        val isFabTarget = lastTarget != null && lastTarget.g == activity.binding.fab.id
        if (isFabTarget && targetClicked) {
            activity.addFab_OnClick()
        }
    }

    override fun c() {
        // hasStarted is cleared along with the seen flag. A null refreshEvents value counts as
        // false below.
        PreferenceUtils.putBoolean(activity.preferences.preferences, "SEEN_HOME_TUTORIALS", true)
        activity.hasStarted = false

        if (activity.homeViewModel.refreshEvents.value == true &&
            !activity.preferences.preferences.getBoolean("SEEN_TRIAL_FIRST_ACTION_VIEW", false)
        ) {
            activity.showTrialFirstActionDialog()
        }
    }

    override fun a(lastTarget: t7.c_2?) {
    }
}
