package app.longtext

import android.view.View
import app.billing.ReaderSettings

/**
 * A font row's click hands its font to the adapter's onFontSelected (app.auth.ui.ActionClickListener's
 * case 1, which merges many screens' click listeners and can't be built).
 */
class FontClickListener(private val adapter: FontListAdapter, private val font: ReaderSettings.Font) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onFontSelected?.invoke(font)
    }
}
