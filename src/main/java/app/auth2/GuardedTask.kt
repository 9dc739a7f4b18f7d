/*
 * Wraps an access-token refresh in a Runnable so it can run later, with CrashShieldHandler
 * guarding it.
 */
package app.auth2

import com.facebook.AccessToken.AccessTokenRefreshCallback
import com.facebook.AccessTokenManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

class GuardedTask(
    val handler: AccessTokenManager,
    val callback: AccessTokenRefreshCallback,
) : Runnable {
    override fun run() {
        // Once the crash shield has flagged this object, the refresh is skipped entirely.
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }

        try {
            this.handler.refreshCurrentAccessToken(this.callback)
        } catch (th: Throwable) {
            // Any throwable is passed to the crash shield instead of propagating.
            CrashShieldHandler.handleThrowable(th, this)
        }
    }
}
