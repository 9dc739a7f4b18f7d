/*
 * An ArrayAdapter over the suggestion strings that keeps the default row binding and attaches a
 * SearchSuggestionClickListener to each row's suggestions view.
 */
package app.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.belmerix.speechify2.R

internal class SuggestionAdapter(
    private val callback: VoiceSettingsBottomSheet,
    context: Context,
    strings: MutableList<String>,
) :
    ArrayAdapter<String>(context, R.layout.item_voice_search_suggestion, R.id.suggestions, strings) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).also {
            // The listener is set again on every getView call, so a recycled row reports its
            // current position, not the position it was first built for.
            it.findViewById<View>(R.id.suggestions).setOnClickListener(SearchSuggestionClickListener(callback, this, position))
        }

}
