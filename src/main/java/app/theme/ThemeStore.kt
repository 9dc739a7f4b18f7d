/*
 * Process-wide mutable theme state: a name per activity class, dress codes by name (null until
 * assigned), and the current name.
 */
package app.theme

import android.app.Activity
import android.util.ArrayMap
import kotlin.reflect.KClass

@Suppress("FieldName")
object ThemeStore {

    @JvmField
    val themeNamesByActivity = ArrayMap<KClass<out Activity>, String>()
    @JvmField
    var dressCodes: ArrayMap<String, DressCode>? = null
    @JvmField
    var currentName: String? = null
}
