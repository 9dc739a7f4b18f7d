package testsupport

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * The test JVM's default uncaught-exception handler, installed before any test's app starts: it
 * prints the error, as a plain JVM does. Crashlytics wraps the default handler it finds and, finding
 * none, ends the process (System.exit), so an error on a thread an earlier test left behind (a Room
 * tracker or WorkManager task on a database Robolectric has closed) would end the whole run.
 */
class UncaughtErrorPrinter : RunListener() {
    override fun testRunStarted(description: Description?) = install()

    override fun testStarted(description: Description?) = install()

    private fun install() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.println("Uncaught on ${thread.name} (printed, not fatal, in tests):")
                error.printStackTrace()
            }
        }
    }
}
