package app.editpages

import android.view.View
import com.belmerix.speechify2.screens.scan.ScanViewModel

/**
 * A page card's click toggles its selection (app.auth.ui.ActionClickListener's case 6, which
 * can't be built: it merges the auth, home and player screens' clicks).
 */
class PageClickListener(
    private val adapter: PagesAdapter,
    private val page: ScanViewModel.ScanPage,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener.onPageSelected(page.path, !page.selected)
    }
}
