/*
 * Routes actions chosen on a library list item to the home activity: share sends the record's
 * source URL through the system chooser, delete asks for confirmation, archive runs in the
 * background and play selects the record.
 */
package app.home

import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.billing.AppCoroutines
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.common.LibraryAdapter
import com.belmerix.speechify2.screens.home.HomeActivity
import kotlinx.coroutines.launch

@Suppress("ktlint:custom:libraryDeclarationsCheck")
class LibraryItemActionHandler(private val activity: HomeActivity) :
    LibraryAdapter.ActionListener {
    override fun onAction(item: LibraryItem, action: LibraryAdapter.ItemAction) {
        // Every branch casts the item to Record, so any other LibraryItem type throws
        // ClassCastException.
        when (action) {
            LibraryAdapter.ItemAction.SHARE -> {
                val sendIntent: Intent = Intent().apply {
                    this.action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, (item as Record).sourceUrl)
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, null)
                activity.startActivity(shareIntent)
            }
            LibraryAdapter.ItemAction.DELETE -> {
                activity.confirmDeleteRecord(item as Record)
            }
            LibraryAdapter.ItemAction.ARCHIVE -> {
                val model = activity.homeViewModel
                val record = item as Record
                // Runs on AppCoroutines.io() inside the view model's scope, so the work is tied to
                // the view model's lifetime rather than to this handler.
                model.viewModelScope.launch(AppCoroutines.io()) {
                    model.archiveLibraryItem(record)
                }
            }
            LibraryAdapter.ItemAction.PLAY -> {
                activity.homeViewModel.selectRecord(item as Record, true)
            }
        }
    }
}
