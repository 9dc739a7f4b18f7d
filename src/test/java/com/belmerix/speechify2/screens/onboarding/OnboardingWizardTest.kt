/*
 * Walks OnboardingActivity's navigation graph by clicking real views. Setup signs in anonymously,
 * builds the activity and settles the looper. Every click is followed by settle(), so navigation
 * finishes before the destination is read. The first test checks where each choice is stored and
 * that Continue follows the rules on the goals and name steps. The second test checks that a
 * reopened activity starts at the stored ONBOARDING_STEP.
 */
package com.belmerix.speechify2.screens.onboarding

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** A new user walks the onboarding wizard step by step. */
@RunWith(RobolectricTestRunner::class)
class OnboardingWizardTest {

    private lateinit var controller: ActivityController<OnboardingActivity>
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * A getter, so the preferences are fetched again from the component on each use.
     */
    private val settings get() = (app.generatedComponent() as AppComponent).preferences.get().preferences

    @Before
    fun start() {
        FirebaseAuth.getInstance().signInAnonymously()
        controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        settle()
    }

    /**
     * Advances the main looper's clock by 600 ms, running posted and delayed work such as
     * navigation.
     */
    private fun settle() = ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)

    private fun host() = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

    /**
     * The !! throws if the graph has no current destination yet.
     */
    private fun destination() = host().navController.currentDestination!!.id

    /**
     * The nav host's primary navigation fragment is the screen that is showing now.
     */
    private fun screen(): Fragment = host().childFragmentManager.primaryNavigationFragment!!

    private fun click(id: Int) {
        screen().requireView().findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun walksTheWizardToTheListeningStep() {
        // welcome: the narrated intro, Continue moves on
        assertEquals(R.id.welcomeFragment, destination())
        click(R.id.continueButton)

        // audience
        assertEquals(R.id.readingGoal1Fragment, destination())
        click(R.id.optionWork)
        // The audience is stored as the enum name as soon as it is tapped, with no Continue.
        assertEquals("WORK", settings.getString("READING_AUDIENCE", null))

        // goals: Continue shows once something is picked
        assertEquals(R.id.readingGoal2Fragment, destination())
        // The view is taken before any pick, so the check below sees the same button change from
        // GONE to VISIBLE.
        val goalsContinue = screen().requireView().findViewById<View>(R.id.continueButton)
        assertEquals(View.GONE, goalsContinue.visibility)
        click(R.id.option_1)
        click(R.id.option_3)
        assertEquals(View.VISIBLE, goalsContinue.visibility)
        click(R.id.continueButton)

        // reading materials, then the feedback dialog (remote config askForRating)
        assertEquals(R.id.readingGoal3Fragment, destination())
        click(R.id.option1)
        click(R.id.option5)
        click(R.id.continueButton)
        // single() requires exactly one DialogFragment; its positive button moves on to the name
        // step.
        val feedback = controller.get().supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // first name: an empty name keeps Continue off
        assertEquals(R.id.firstNameEntryFragment, destination())
        val name = screen().requireView().findViewById<EditText>(R.id.etFirstName)
        val nameContinue = screen().requireView().findViewById<View>(R.id.continueButton)
        assertFalse(nameContinue.isEnabled)
        // Clearing the field keeps Continue disabled.
        name.setText("")
        assertFalse(nameContinue.isEnabled)
        name.setText("Ada")
        assertTrue(nameContinue.isEnabled)

        // Step 5 is stored on reaching the name step; ListeningExperienceTest sets that value to
        // open onboarding there.
        assertEquals(5, settings.getInt("ONBOARDING_STEP", 0))
        val stored = app.getSharedPreferences("OnboardingPreferences", 0)
        // option_1 and option_3 are stored as OPTION1 and OPTION3; option1 and option5 are stored
        // as TEXTBOOKS and NOVELS; the comparison is between sets, so order does not matter.
        assertEquals(setOf("OPTION1", "OPTION3"), stored.getStringSet("SELECTED_READING_GOALS", null))
        assertEquals(setOf("TEXTBOOKS", "NOVELS"), stored.getStringSet("SELECTED_READING_PREFERENCES", null))
    }

    @Test
    fun resumesAtThePersistedStep() {
        // Destroying the first activity leaves the new one as the only holder of the nav host.
        controller.pause().stop().destroy()
        // A stored step of 4 opens at the reading-materials screen.
        settings.edit().putInt("ONBOARDING_STEP", 4).commit()
        controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        settle()
        assertEquals(R.id.readingGoal3Fragment, destination())
    }
}
