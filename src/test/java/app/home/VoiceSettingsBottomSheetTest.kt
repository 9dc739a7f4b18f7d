package app.home

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import testsupport.waitUntil
import java.util.Locale

/**
 * The voice picker lists its sections (Featured first, English accents next, premium voices
 * marked), the search filters them, a tap previews the voice, and Done makes it the app's voice
 * (a subscriber's here, who keeps a premium one: the free user's side is in PremiumGatesTest).
 */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsBottomSheetTest {

    /** SharedViewModel comes from lifecycle's static factory: not an earlier test's application. */
    @Before
    fun freshViewModelFactory() = testsupport.forgetStaticViewModelFactory()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun headings(list: RecyclerView) =
        rows(list).mapNotNull { it.findViewById<TextView>(R.id.sectionHeading)?.text?.toString() }

    private fun voiceRow(list: RecyclerView, displayName: String) =
        rows(list).first { it.findViewById<TextView>(R.id.voiceName)?.text == displayName }

    @Test
    fun listsSectionsFiltersPreviewsAndPicksAVoice() {
        // the device engine offers one British voice (the only kind that is not premium)
        ShadowTextToSpeech.addVoice(android.speech.tts.Voice("en-gb-x-gba-local", Locale.UK, 300, 200, false, emptySet()))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val uid = HomeTestSupport.signInEmailUser()
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid")
            .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        waitUntil("the subscription", 5000) { activity.subscriptionViewModel.subscriptionResult.value?.data != null }
        val shared = ViewModelProvider(activity)[SharedViewModel::class.java]
        // the device engine reports itself ready (Robolectric's never does on its own)
        shadowOf(activity.component.textToSpeech.get()).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()
        val sheet = VoiceSettingsBottomSheet()
        sheet.show(activity.supportFragmentManager, "voice")
        ShadowLooper.idleMainLooper()
        val list = sheet.binding!!.voiceList

        // Featured first, then the English accents ahead of the others
        val sections = headings(list)
        assertEquals("Featured", sections[0])
        assertTrue(sections[1].startsWith("English - "))
        val firstOther = sections.indexOfFirst { !it.startsWith("English - ") && it != "Featured" }
        assertTrue(sections.drop(firstOther).none { it.startsWith("English - ") })

        // premium voices carry the mark; the device voice does not
        val amy = voiceRow(list, Voice.Amy.displayName)
        assertEquals(View.VISIBLE, amy.findViewById<View>(R.id.premiumIcon).visibility)
        val free = rows(list).filter { it.findViewById<View>(R.id.premiumIcon)?.visibility == View.GONE }
        assertEquals(1, free.size)

        // the search keeps matching accents or names only, and drops empty sections
        // (Spanish voices from Mexico and from Spain keep their own accents)
        sheet.binding!!.etSearch.setText("spanish")
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("Spanish", "Mexican Spanish", "Spanish - Spain"), headings(list).toSet())
        sheet.binding!!.etSearch.setText("english - uk")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("English - UK"), headings(list))

        // a tap selects the voice and plays its preview asset
        voiceRow(list, Voice.Amy.displayName).performClick()
        ShadowLooper.idleMainLooper()
        val player = sheet.adapter.mediaPlayer
        assertNotNull(player)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player!!).state)
        assertEquals(View.VISIBLE, voiceRow(list, Voice.Amy.displayName).findViewById<View>(R.id.imageViewSelected).visibility)

        // Done: Amy (premium) becomes the subscriber's voice, stored for the next start
        sheet.binding!!.btnDone.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Voice.Amy, shared.voiceChanges.value!!.voice)
        assertEquals("Amy", shared.preferences.selectedVoice)
        assertTrue(sheet.isRemoving || !sheet.isAdded)
        assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG))
    }

    @Test
    fun emptySearchRestoresEveryVoice() {
        HomeTestSupport.signInEmailUser()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        val sheet = VoiceSettingsBottomSheet()
        sheet.show(activity.supportFragmentManager, "voice")
        ShadowLooper.idleMainLooper()
        val all = sheet.adapter.itemCount
        sheet.binding!!.etSearch.setText("no such voice")
        assertEquals(0, sheet.adapter.itemCount)
        sheet.binding!!.etSearch.setText("")
        assertEquals(all, sheet.adapter.itemCount)
    }
}
