package app.splash2

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition
import com.belmerix.speechify2.R

/**
 * Applies the post-splash theme and can hold back the first drawing pass while a condition is
 * true.
 */
open class SplashScreenController(
    val activity: Activity
) {
    /**
     * By default nothing holds the splash, so the first frame draws at once.
     */
    // its JVM setter is renamed: setKeepOnScreenCondition is the function below
    @set:JvmName("assignKeepOnScreenCondition")
    var keepOnScreenCondition: KeepOnScreenCondition = NoKeepOnScreen

    open fun applyTheme() {
        val typedValue = TypedValue()
        val theme = activity.theme
        theme.resolveAttribute(
            R.attr.windowSplashScreenBackground, typedValue, true
        )
        if (theme.resolveAttribute(
                R.attr.windowSplashScreenAnimatedIcon, typedValue, true
            )
        ) {
            theme.getDrawable(typedValue.resourceId)
        }
        theme.resolveAttribute(
            R.attr.splashScreenIconSize, typedValue, true
        )

        // typedValue is only scratch space here; applyPostSplashTheme overwrites it.
        applyPostSplashTheme(theme, typedValue)
    }

    /**
     * Sets a condition to determine if the splash screen should remain displayed on screen.
     *
     *
     * This method installs a listener that evaluates whether the splash screen should stay
     * visible or not, according to the provided `condition`.
     *
     * @param condition The [KeepOnScreenCondition] to apply to keep or not the
     * splash screen displayed on screen.
     */
    open fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepOnScreenCondition = condition
        // Each call adds another listener. Earlier ones stay, and all of them read the same field.
        val root = activity.findViewById<View>(android.R.id.content)
        root.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Reads the field, not the parameter, so a later reassignment is honoured on
                    // the next frame. Returning false cancels this drawing pass and keeps the
                    // content hidden.
                    if (keepOnScreenCondition.shouldKeepOnScreen()) {
                        return false
                    }
                    // Remove the listener before proceeding
                    root.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            }
        )
    }

    fun applyPostSplashTheme(theme: Resources.Theme, outValue: TypedValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, outValue, true)) {
            val postSplashThemeResId = outValue.resourceId
            // A resource id of 0 means the attribute did not resolve to a theme resource, so the
            // current theme is kept.
            if (postSplashThemeResId != 0) {
                // Only views created after this call pick up the new theme.
                activity.setTheme(postSplashThemeResId)
            }
        }
    }

    object NoKeepOnScreen : KeepOnScreenCondition {
        override fun shouldKeepOnScreen(): Boolean {
            return false
        }
    }

}
