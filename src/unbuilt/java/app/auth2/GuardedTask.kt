package app.auth2

import com.facebook.a_2.a_3
import crashguard.ErrorReporter

class GuardedTask(
    val handler: TaskHandler,
    val callback: a_3,
) : Runnable {
    override fun run() {
        if (ErrorReporter.isBlocked(this)) {
            return
        }

        // Any Throwable, including errors, is reported and swallowed, so it never reaches the
        // calling thread.
        try {
            this.handler.handle(this.callback)
        } catch (th: Throwable) {
            ErrorReporter.report(th, this)
        }
    }
}
