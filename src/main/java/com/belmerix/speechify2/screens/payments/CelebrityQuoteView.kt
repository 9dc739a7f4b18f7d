/*
 * Builds a card showing a celebrity's photo, name and quote, all read from XML attributes, with
 * one stretch of the quote given a background highlight. Everything happens once, in init. The
 * card layout is inflated and each child is found by ID, failing at once if one is absent. The
 * children are wrapped in the binding, then the styleable attributes are read by index. The photo
 * goes through Glide as a circle crop and the texts are set, so later attribute changes are not
 * reapplied.
 */
package com.belmerix.speechify2.screens.payments

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belmerix.speechify2.R
import com.google.android.material.card.MaterialCardView
import com.belmerix.speechify2.databinding.CelebrityQuoteBinding

class CelebrityQuoteView(
	context: Context,
	attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

	/**
	 * Assigned in init before anything reads it, so it is always initialized once the constructor
	 * returns.
	 */
	lateinit var binding: CelebrityQuoteBinding

	init {
		// attachToRoot is false so the card root is returned and then added explicitly; it becomes
		// the only child of this FrameLayout.
		val view = LayoutInflater.from(context).inflate(
			R.layout.layout_item_celebrity_quote,
			this,
			false
		)
		addView(view)

		// a required child view is missing from the inflated layout
		fun missingView(id: Int): Nothing = throw NullPointerException(
			"Missing required view with ID: ".plus(view.resources.getResourceName(id))
		)

		// Lookups run in this order, so the error names the first missing ID only.
		val imgCelebrity = ViewBindings.findChildViewById<ImageView>(view, R.id.imgCelebrity)
			?: missingView(R.id.imgCelebrity)
		val imgLeftQuote = ViewBindings.findChildViewById<ImageView>(view, R.id.imgLeftQuote)
			?: missingView(R.id.imgLeftQuote)
		val imgRightQuote = ViewBindings.findChildViewById<ImageView>(view, R.id.imgRightQuote)
			?: missingView(R.id.imgRightQuote)
		val txtCelebrityName = ViewBindings.findChildViewById<TextView>(view, R.id.txtCelebrityName)
			?: missingView(R.id.txtCelebrityName)
		val txtCelebrityQuote = ViewBindings.findChildViewById<TextView>(view, R.id.txtCelebrityQuote)
			?: missingView(R.id.txtCelebrityQuote)

		// The cast requires the layout's root to be a MaterialCardView; any other root throws
		// ClassCastException.
		binding = CelebrityQuoteBinding(
			view as MaterialCardView,
			imgCelebrity,
			imgLeftQuote,
			imgRightQuote,
			txtCelebrityName,
			txtCelebrityQuote,
		)

		val attrs = context.obtainStyledAttributes(
			attributeSet,
			R.styleable.CelebrityQuoteView,
			0,
			0,
		)

		// These are raw positions in the styleable array: 0 image, 1 name, 2 quote, 3 highlight
		// end, 4 highlight start. They must match the generated array's order.
		val quote: String? = attrs.getString(2)
		val celebrityName: String? = attrs.getString(1)
		val celebrityImage: Drawable? = attrs.getDrawable(0)
		val highlightStart: Int = attrs.getInteger(4, 0)
		val highlightEnd: Int = attrs.getInteger(3, 0)

		// Recycled only after every read, since the array can't be read afterwards.
		attrs.recycle()

		Glide.with(this)
			.load(celebrityImage)
			.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
			.apply(RequestOptions.circleCropTransform())
			.into(binding.imgCelebrity)

		binding.txtCelebrityName.text = celebrityName
		// The span covers start up to but not including end: for the quote "Read faster", start 0
		// and end 4 highlight "Read". Both bounds must lie within the quote's length or setSpan
		// throws.
		binding.txtCelebrityQuote.text = SpannableString(quote.orEmpty()).apply {
			setSpan(
				BackgroundColorSpan(ContextCompat.getColor(context, R.color.yellow5)),
				highlightStart,
				highlightEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
	}

}
