/*
 * One-shot layout listener that lifts the reading preference card clear of the continue button
 * once the button has been measured.
 */
package onboarding

import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginBottom
import androidx.core.view.updateLayoutParams
import com.belmerix.speechify2.screens.onboarding.ReadingPreferenceFragment

class ReadingPreferenceLayoutListener(
    private val fragment: ReadingPreferenceFragment,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Detaching here keeps the margin from growing on every later layout, since the update
        // below adds to the current value.
        v.removeOnLayoutChangeListener(this)

        fragment.binding!!.apply {
            card.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Example: a card margin of 16, button height 120 and button margin 32 give a new
                // bottomMargin of 168.
                bottomMargin += continueButton.height + continueButton.marginBottom
            }
        }
    }
}
