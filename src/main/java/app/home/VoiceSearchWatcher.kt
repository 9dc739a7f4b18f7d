/*
 * Filters the voice list in a VoiceSettingsBottomSheet as the user types. After each edit it
 * rebuilds the sections from the fragment's full list and hands them to the fragment's adapter.
 */
package app.home

import android.text.Editable
import android.text.TextWatcher
import app.sections.SectionedAdapter.Section

class VoiceSearchWatcher(val fragment: VoiceSettingsBottomSheet) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun afterTextChanged(charSequence: Editable?) {
        // A null Editable leaves the list unchanged.
        charSequence?.let { query ->
            val sections =
                if (query.isEmpty()) fragment.allSections()
                else fragment.allSections()
                    .map { section ->
                        Section(
                            name = section.name,
                            items = section.items.filter { voice ->
                                voice.accent.lowercase().contains(query.toString().lowercase()) || voice.displayName.lowercase().contains(query.toString().lowercase())
                            }
                        )
                    }.filter { section -> section.items.isNotEmpty() }
            val adapter = fragment.adapter
            adapter.setSections(sections)
            // A full refresh, since the number of sections can change.
            adapter.notifyDataSetChanged()
        }
    }
}
