/*
 * Describes a snackbar by string resource ids, with a kind that defaults to INFO and an optional
 * action carrying a caller-chosen value.
 */
package app.billing

import androidx.annotation.StringRes

data class SnackMessage<T>(
    @StringRes val message: Int,
    val type: SnackType = SnackType.INFO,
    val action: Action<T>? = null,
) {
    enum class SnackType {
        INFO, SUCCESS, FAILURE
    }

    data class Action<T>(@StringRes val title: Int, val type: T)
}
