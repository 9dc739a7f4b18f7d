package app.integrity

import errors.ErrorReporter
import app.math.NativeIntegrityBridge

object IntegrityChecker {
    @JvmField
    var initialized = false

    @JvmField
    var enabled = false

    fun hasIntegrityIssue(digest: String): Boolean {
        // While the reporter marks this object as failing, no issue is ever reported.
        if (ErrorReporter.isFailing(this)) {
            return false
        }
        val failing = try {
            ErrorReporter.isFailing(this)
        } catch (e: Throwable) {
            ErrorReporter.handle(e, this)
            return false
        }
        var issue: String? = null
        if (!failing) {
            try {
                val params = FloatArray(30) { 0f }
                // A null result or null first entry becomes "none", meaning no issue.
                issue = NativeIntegrityBridge.detect(
                    NativeIntegrityBridge.IntegrityMode.MTML_INTEGRITY_DETECT,
                    arrayOf(params),
                    arrayOf(digest),
                )?.get(0) ?: "none"
            } catch (e: Throwable) {
                // If detect throws, issue stays null and the method reports an issue. It returns
                // false only when handling the error throws too.
                try {
                    ErrorReporter.handle(e, this)
                } catch (inner: Throwable) {
                    ErrorReporter.handle(inner, this)
                    return false
                }
            }
        }
        // Anything other than a "none" classification counts as an issue
        return "none" != issue
    }
}
