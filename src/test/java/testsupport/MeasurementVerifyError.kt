package testsupport

/**
 * Firebase Analytics' measurement SDK (play-services-measurement 24.0.0) fails bytecode
 * verification under Robolectric: the first FirebaseAnalytics call initialises it on its own
 * "ScionFrontendApi" thread, which dies of a VerifyError, and Crashlytics' uncaught-exception
 * handler then ends the test JVM (System.exit). A test whose path reaches FirebaseAnalytics calls
 * this first: that one error on that one thread is printed and dropped; any other uncaught error
 * goes on to the handler that was there (Crashlytics wraps whatever default handler it finds, so
 * later tests' handlers still reach this filter).
 */
fun ignoreMeasurementVerifyError() {
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { thread, error ->
        if (error is VerifyError && thread.name == "ScionFrontendApi") {
            System.err.println("Firebase Analytics' measurement thread failed verification under Robolectric: $error")
        } else if (previous != null) {
            previous.uncaughtException(thread, error)
        } else {
            throw error
        }
    }
}
