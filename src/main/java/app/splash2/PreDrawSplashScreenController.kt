package app.splash2

import androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition
import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

internal class PreDrawSplashScreenController(
    activity: Activity,
) : SplashScreenController(activity) {
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    /**
     * Skips resolving the splash attributes and only switches to the post-splash theme.
     */
    override fun applyTheme() {
        val theme = activity.theme
        applyPostSplashTheme(theme, TypedValue())
    }

    override fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepOnScreenCondition = condition
        val root = activity.findViewById<View>(android.R.id.content)
        val viewTreeObserver = root.viewTreeObserver
        // Drop the earlier listener so repeated calls keep only one. A dead observer throws on
        // removal, hence the isAlive check.
        preDrawListener?.let { prevListener ->
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnPreDrawListener(prevListener)
            }
        }
        val newListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (keepOnScreenCondition.shouldKeepOnScreen()) {
                    return false
                }
                // Remove the listener before proceeding
                root.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        }
        preDrawListener = newListener
        viewTreeObserver.addOnPreDrawListener(newListener)
    }
}
