package app.editpages

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment

/**
 * Shows the scan's pages in the edit grid (app.camera.ObserverDispatcher's kind 7, which merges
 * twelve screens' observers and can't be built): with no pages left it goes back; with pages
 * selected it shows the selection tools and their count, otherwise the "no items selected" row.
 */
class EditPagesObserver(private val fragment: EditPagesFragment) : Observer<List<ScanViewModel.ScanPage>> {
    override fun onChanged(value: List<ScanViewModel.ScanPage>) {
        val binding = fragment.binding ?: return
        if (value.isEmpty()) {
            NavHostFragment.findNavController(fragment).navigateUp()
            return
        }
        fragment.pagesAdapter.pages = value.toList()
        fragment.pagesAdapter.notifyDataSetChanged()
        val selected = value.count { it.selected }
        if (selected > 0) {
            binding.selectionTools.visibility = View.VISIBLE
            binding.noItemsSelected.visibility = View.GONE
            binding.selectedPagesCount.text = fragment.resources
                .getQuantityString(R.plurals.fragment_edit_pages_selected, selected, selected)
        } else {
            binding.selectionTools.visibility = View.GONE
            binding.noItemsSelected.visibility = View.VISIBLE
        }
    }
}
