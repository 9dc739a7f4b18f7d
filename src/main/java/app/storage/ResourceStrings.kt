/*
 * Resolves string resource ids to text through the held Context.
 */
package app.storage

import android.content.Context
import androidx.annotation.StringRes

class ResourceStrings(val context: Context) {
    fun getString(@StringRes stringRes: Int): String = context.getString(stringRes)
}
