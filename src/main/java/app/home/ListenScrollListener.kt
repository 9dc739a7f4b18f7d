/*
 * Forwards list scrolling to a ListenBottomSheet: it records when the scroll happened and keeps a
 * running vertical offset before the sheet reacts.
 */
package app.home

import androidx.recyclerview.widget.RecyclerView
import com.belmerix.speechify2.screens.home.ListenBottomSheet

@Suppress("ktlint:custom:libraryDeclarationsCheck")
class ListenScrollListener(private val sheet: ListenBottomSheet) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        sheet.lastScrollTime = System.currentTimeMillis()
        // dy is negative when scrolling up.
        sheet.scrollOffset += dy
        sheet.onScrollChanged()
    }
}
