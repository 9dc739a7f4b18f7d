/*
 * Flattens a list of named sections into one RecyclerView row sequence, in which each section
 * contributes a header row followed by its items. Lazily cached section offsets drive header
 * detection, view types, item positions and binding, and setSections clears that cache. Header
 * rows are built with a section_header binding and item rows with a voice_item binding, while
 * subclasses fill item rows through bindItem. The adapter also serves as the SectionHeaderCheck
 * for SectionDividerDecoration.
 */
package app.sections

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.speechify2.R
import com.google.android.material.card.MaterialCardView
import app.home.VoiceSettingsBottomSheet
import com.belmerix.speechify2.databinding.VoiceItemBinding
import com.belmerix.speechify2.databinding.SectionHeaderBinding
import androidx.viewbinding.ViewBindings

abstract class SectionedAdapter<ListItemViewHolder : RecyclerView.ViewHolder, SectionViewHolder: RecyclerView.ViewHolder, ListItem : Identifiable,
        Section : SectionedAdapter.Section<ListItem>>(private var sections: List<Section>) : BaseItemAdapter<RecyclerView.ViewHolder, Section>(), SectionDividerDecoration.SectionHeaderCheck {

    /*
        sections = ["Colors", "Blur", "Shapes"]
        items in these sections can range from 0..N
        so to get a section index, we represent the sections in the way w offset

        Section index.  In our example:

        index      section
        --------------------
           0  |   Colors
           1  |   Blur
           2  |   Shapes


        Row index.  In our example:

        index     Item
        --------------------
           0  |   Label: COLORS <- position 0
           1  |   red           <- position 1
           2  |   blue          <- position 2
           3  |   green         <- position 3
           4  |   yellow        <- position 4
           5  |   black         <- position 5
           6  |   white         <- position 6
           7  |   Label: BLUR   <- position 7
           8  |   dark blur     <- position 8
           9  |   light blur    <- position 9
          10  |   Label: SHAPES <- position 10
          11  |   circle        <- position 11
          12  |   heart         <- position 12

         offsets in this case = [0, 7, 10, 13]
         above means the colors section header starts at 0
         and the blur section header starts at 7
         shapes section header starts at 10
         the last entry is the total row count
     */
    private var sectionOffsets: List<Int>? = null

    // a position is a section header when it is one of the section offsets
    override fun isSectionHeader(position: Int): Boolean {
        // The offsets are exactly the header positions, plus one trailing entry equal to the row
        // count, which never matches a valid row.
        return getSectionOffsets()!!.contains(position)

    }

    fun getPositionOf(item: ListItem): Int {
        // indexOfLast means an item found in several sections resolves to the last one, and
        // contains relies on the items' equals.
        val sectionIndex = sections!!.indexOfLast { p -> p.items.contains(item) }

        if (sectionIndex == -1) {
            return sectionIndex
        }

        val sectionOffset = getSectionOffsets()[sectionIndex]

        // Using the layout above, blue is index 1 in section 0 with offset 0, so it gets 1 + 0 + 1
        // = 2; the +1 steps past the header row.
        return sections.get(sectionIndex).items.indexOf(item) + sectionOffset + 1

    }

    internal fun getSectionOffsets(): List<Int> {
        if (sectionOffsets == null) {
            // Starts at 0 and appends one entry per section, so there are sections.size + 1
            // entries; item counts 6, 2 and 2 give [0, 7, 10, 13]. An empty section still takes a
            // header row.
            val offsets = mutableListOf<Int>(0)
            sections!!.forEachIndexed { index, section: Section ->
                offsets.add(offsets.last() + section.items.size + 1)
            }
            sectionOffsets = offsets
        }
        return sectionOffsets!!
    }

    override fun getItemCount(): Int {
        // This equals the last offset entry: item counts 6, 2 and 2 give 7 + 3 + 3 = 13 rows.
        return sections!!.sumBy { it ->
            it.items.size + 1 //add 1 for the section header
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (getSectionOffsets()!!.contains(position)) {
            SECTION_HEADER
        } else {
            LIST_ITEM
        }
    }

    fun setSections(sections: List<Section>) {
        // Clearing the cache makes the next getSectionOffsets call rebuild from the new sections;
        // this method does not notify RecyclerView of the change.
        sectionOffsets = null
        this.sections = sections
    }

    abstract fun bindItem(holder: ListItemViewHolder, item: ListItem)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            //find the section by indexing the offsets
            val sectionIndex = getSectionOffsets().indexOfLast { offset ->
                position >= offset
            }
            // With offsets [0, 7, 10, 13], position 8 picks 7 as the last offset not above it,
            // which gives section index 1 (Blur).
            val section = sections!![sectionIndex]
            when (getItemViewType(position)) {
                SECTION_HEADER -> {
                    // Header holders must be VoiceSettingsBottomSheet.GroupHeaderViewHolder, which
                    // is what onCreateViewHolder builds for SECTION_HEADER.
                    val castedHolder = holder as VoiceSettingsBottomSheet.GroupHeaderViewHolder
                    castedHolder.binding.sectionHeading.text = section.name
                }
                LIST_ITEM -> {
                    // Subtracting the section offset and one for the header gives the index inside
                    // the section: position 8 gives 8 - 7 - 1 = 0, which is dark blur.
                    val itemPositionInSection = position - getSectionOffsets()!![sectionIndex] - 1
                    val item = section.items[itemPositionInSection]
                    bindItem(holder as ListItemViewHolder, item)
                }
                else -> {}
            }

        } catch(exception: IndexOutOfBoundsException) {
            // Index errors during binding, such as a position past the sections, are logged and
            // leave the holder unbound instead of crashing.
            Log.w("Bind Exception", exception.message, exception)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SECTION_HEADER -> {
                // Inflated against the parent without attaching, so layout params on the layout root are applied.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.section_header, parent, false)
                // The heading is looked up by id, and creation throws with its resource name if
                // the layout lacks it.
                val sectionHeading = ViewBindings.findChildViewById<View>(view, R.id.sectionHeading) as TextView?
                if (sectionHeading == null) {
                    val resourceName = view.resources.getResourceName(R.id.sectionHeading)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
                val binding = SectionHeaderBinding(view as LinearLayout, sectionHeading)
                VoiceSettingsBottomSheet.GroupHeaderViewHolder(binding)
            }
            LIST_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.voice_item, parent, false)
                // id of the first required view that is missing
                var missingId = R.id.avatarCardView
                // Each lookup runs only after the previous view was found, and missingId is
                // advanced before each one, so when the chain stops it names the first absent
                // view.
                val avatarCardView = ViewBindings.findChildViewById<View>(view, R.id.avatarCardView) as MaterialCardView?
                if (avatarCardView != null) {
                    missingId = R.id.avatarImageView
                    val avatarImageView = ViewBindings.findChildViewById<View>(view, R.id.avatarImageView) as ImageView?
                    if (avatarImageView != null) {
                        missingId = R.id.imageViewSelected
                        val imageViewSelected = ViewBindings.findChildViewById<View>(view, R.id.imageViewSelected) as ImageView?
                        if (imageViewSelected != null) {
                            missingId = R.id.premiumIcon
                            val premiumIcon = ViewBindings.findChildViewById<View>(view, R.id.premiumIcon) as ImageView?
                            if (premiumIcon != null) {
                                missingId = R.id.progressBar
                                val progressBar = ViewBindings.findChildViewById<View>(view, R.id.progressBar) as ProgressBar?
                                if (progressBar != null) {
                                    missingId = R.id.progressBarSelection
                                    val progressBarSelection = ViewBindings.findChildViewById<View>(view, R.id.progressBarSelection) as ProgressBar?
                                    if (progressBarSelection != null) {
                                        missingId = R.id.txtBetaTag
                                        val txtBetaTag = ViewBindings.findChildViewById<View>(view, R.id.txtBetaTag) as TextView?
                                        if (txtBetaTag != null) {
                                            missingId = R.id.voiceLanguage
                                            val voiceLanguage = ViewBindings.findChildViewById<View>(view, R.id.voiceLanguage) as TextView?
                                            if (voiceLanguage != null) {
                                                missingId = R.id.voiceName
                                                val voiceName = ViewBindings.findChildViewById<View>(view, R.id.voiceName) as TextView?
                                                if (voiceName != null) {
                                                    val binding = VoiceItemBinding(view as LinearLayout, avatarCardView, avatarImageView,
                                                            imageViewSelected, premiumIcon, progressBar, progressBarSelection,
                                                            txtBetaTag, voiceLanguage, voiceName)
                                                    return VoiceSettingsBottomSheet.VoiceViewHolder(binding)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when some lookup returned null; a complete layout returns from
                // inside the chain.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            else -> {
                // Only the two view types produced by getItemViewType are accepted.
                throw Exception("Section Adapter: Not supported!! $viewType")
            }
        }
    }

    /**
     * Equality, hash and identity all come from the name alone, so two sections with the same name
     * but different items are equal.
     */
    class Section<ListItem : Identifiable>(val name: String, items: List<ListItem>) : Identifiable {
        val items: List<ListItem>

        init {
            this.items = items
        }

        override fun equals(other: Any?): Boolean {
            if (other !is SectionedAdapter.Section<*>) return false
            val section = other as SectionedAdapter.Section<*>
            return name == section.name
        }

        override val identity: String
            get() = name

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun toString(): String {
            return "Section(name=$name, items=$items)"
        }

    }

    private companion object {
        const val SECTION_HEADER = 0
        const val LIST_ITEM = 1
    }
}
