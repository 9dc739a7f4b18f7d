/*
 * Extends ViewBase for a View type with a refresh operation.
 */
package view.contract

import android.view.View

interface ViewComponent<T : View> : ViewBase<T> {

    fun refresh()

}
