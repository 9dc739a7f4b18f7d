/*
 * Lists fonts with each name drawn in its own typeface, and shows a check mark only on the row
 * whose name equals selectedFont. Optional text colour and size overrides are applied on every
 * bind, and each row's click goes to a FontClickListener built for that row's font. Row views are
 * inflated and bound by hand, with an exception naming the first required child view that is not
 * found.
 */
package app.longtext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.billing.ReaderSettings.Font
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ItemFontBinding

class FontListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var fonts: MutableList<Font> = mutableListOf()
    /**
     * The selection is matched by font name; changing it only shows on rows bound afterwards.
     */
    var selectedFont: String = "Serif"
    var onFontSelected: ((Font) -> Unit)? = null
    /**
     * When null, the row keeps the colour it already has.
     */
    var textColor: Int? = null
    /** The rows' text size in sp; when null, left as the layout sets it. */
    var textSize: Int? = null

    override fun getItemCount(): Int {
        return fonts.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val fontViewHolder = holder as FontViewHolder
        val item = fonts[position]

        fontViewHolder.binding.textViewFontName.text = item.name
        fontViewHolder.binding.imageViewCheck.visibility = if (item.name == selectedFont) View.VISIBLE else View.GONE
        fontViewHolder.binding.textViewFontName.typeface = item.typeface
        // A fresh listener is made on every bind so it holds the font now shown in the reused row.
        fontViewHolder.binding.root.setOnClickListener(FontClickListener(this, item))
        textColor?.let { fontViewHolder.binding.textViewFontName.setTextColor(it) }
        // TextView.setTextSize(float) reads the value in sp.
        textSize?.let { fontViewHolder.binding.textViewFontName.textSize = it.toFloat() }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
        // Holds the ID being looked up, so the exception names imageViewCheck if that is missing,
        // otherwise textViewFontName.
        var missingId = R.id.imageViewCheck
        val imageViewCheck = ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewCheck)
        if (imageViewCheck != null) {
            missingId = R.id.textViewFontName
            val textViewFontName = ViewBindings.findChildViewById<TextView>(view, R.id.textViewFontName)
            if (textViewFontName != null) {
                // The cast requires the layout's root to be a ConstraintLayout.
                val binding = ItemFontBinding(view as ConstraintLayout, imageViewCheck, textViewFontName)
                return FontViewHolder(binding)
            }
        }
        // Report the first child view that could not be found.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    inner class FontViewHolder(val binding: ItemFontBinding) : RecyclerView.ViewHolder(binding.root)
}
