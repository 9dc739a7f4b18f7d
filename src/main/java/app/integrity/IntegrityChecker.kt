/*
 * Asks the integrity-detection model, behind the crash-shield guard, whether a digest string is
 * flagged, and counts any predicted label other than "none" as an issue.
 */
package app.integrity

import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object IntegrityChecker {
    @JvmField
    var initialized = false

    @JvmField
    var enabled = false

    fun hasIntegrityIssue(digest: String): Boolean {
        // If the crash shield has already marked this object, the check reports no issue and never
        // calls the model.
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return false
        }
        val failing = try {
            CrashShieldHandler.isObjectCrashing(this)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            return false
        }
        var issue: String? = null
        if (!failing) {
            try {
                val params = FloatArray(30) { 0f }
                // A null prediction falls back to "none", so a missing result counts as no issue.
                issue = ModelManager.predict(
                    ModelManager.Task.MTML_INTEGRITY_DETECT,
                    arrayOf(params),
                    arrayOf(digest),
                )?.get(0) ?: "none"
            } catch (e: Throwable) {
                try {
                    CrashShieldHandler.handleThrowable(e, this)
                } catch (inner: Throwable) {
                    CrashShieldHandler.handleThrowable(inner, this)
                    return false
                }
            }
        }
        // Anything other than a "none" classification counts as an issue
        return "none" != issue
    }
}
