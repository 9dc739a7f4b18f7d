package app.home

import androidx.lifecycle.Observer
import app.text.TextHelpers
import com.belmerix.speechify2.R

/**
 * The trial first-action sheet's narration highlight: the heading shows [questionText] with the
 * spoken word and its sentence marked (app.billing.ActionObserver's kind 3, an R8-merged observer
 * of six screens that can't be built).
 */
class TrialHighlightObserver(
    private val fragment: TrialFirstActionFragment,
    private val questionText: String,
) : Observer<Pair<Pair<Int, Int>, Pair<Int, Int>>> {
    override fun onChanged(value: Pair<Pair<Int, Int>, Pair<Int, Int>>) {
        val binding = fragment.binding ?: return
        binding.heading.text = TextHelpers.highlightWordAndSentence(
            questionText, fragment.requireContext(), value.first, value.second, false,
            R.color.muave3, R.color.electric250, 8,
        )
    }
}
