package app.theme

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour a theme attribute (sp* of the reading themes) resolves to in this context's theme. */
fun Context.resolveColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}
