package testsupport

import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [condition] holds (background work runs meanwhile); fails after [timeoutMs]. */
fun waitUntil(message: String, timeoutMs: Long, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out: $message")
}
