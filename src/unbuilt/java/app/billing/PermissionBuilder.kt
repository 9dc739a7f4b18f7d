/*
 * Turns a TedPermission request into a Flow. Collecting request() installs a
 * PermissionResultCallback that forwards results into the flow, then starts TedPermissionActivity
 * through launchActivity. awaitClose has no cleanup and the callback never closes the channel, so
 * the flow stays open until the collector cancels. launchActivity checks b and c, packs the
 * builder's fields into intent extras, pushes b onto TedPermissionActivity.K, starts the activity
 * and then updates preferences for each entry of c.
 */
package app.billing

import android.content.Context
import android.content.Intent
import com.gun0912.tedpermission.TedPermissionActivity
import java.util.ArrayDeque
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class PermissionBuilder : bi.a_2<PermissionBuilder>() {
    fun request(): Flow<bi.j_2> = callbackFlow {
        val listener = PermissionResultCallback(this)

        try {
            // The callback must be stored in b before launchActivity runs, because its first check
            // requires b to be non-null.
            this@PermissionBuilder.b = listener
            launchActivity(this@PermissionBuilder)
        } catch (error: Exception) {
            val e = IllegalStateException(error.toString())
            throw e
        }

        awaitClose()
    }

    companion object {
        fun launchActivity(x: PermissionBuilder) {
            require(x.b != null) { "You must setPermissionListener() on TedPermission" }
            require(!rb.u9_2.z(x.c)) { "You must setPermissions() on TedPermission" }
            val intent = Intent(x.a, TedPermissionActivity::class.java).apply {
                putExtra("permissions", x.c)
                putExtra("rationale_title", x.d)
                putExtra("rationale_message", x.e)
                putExtra("deny_title", x.f)
                putExtra("deny_message", x.g)
                putExtra("package_name", x.a.packageName)
                putExtra("setting_button", x.h)
                putExtra("denied_dialog_close_text", x.i)
                putExtra("rationale_confirm_text", x.j)
                putExtra("setting_button_text", null as CharSequence?)
                putExtra("screen_orientation", x.k)

                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            }

            // The deque is created here on first use, before b is pushed and the activity is
            // started.
            if (TedPermissionActivity.K == null) {
                TedPermissionActivity.K = ArrayDeque()
            }
            TedPermissionActivity.K.push(x.b)
            x.a.startActivity(intent)

            // Marks every requested permission as already asked once
            for (permission in x.c) {
                bi.i_2.a.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("IS_FIRST_REQUEST_$permission", false)
                    .apply()
            }
        }
    }
}
