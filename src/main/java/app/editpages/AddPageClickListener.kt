package app.editpages

import android.view.View

/**
 * The trailing add item's click asks for another page (used instead of
 * app.home.ClickListener, a merged listener whose case 4 is for another adapter's holder).
 */
class AddPageClickListener(private val holder: PagesAdapter.AddItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.listener.onAddPageClicked()
    }
}
