/*
 * Forwards results into the flow: a() sends a j_2 built with null, and b() sends one built with
 * the denied permissions.
 */
package app.billing

import kotlinx.coroutines.channels.ProducerScope

class PermissionResultCallback(
    val sink: ProducerScope<bi.j_2>,
) : bi.b_2 {
    override fun a() {
        sink.trySend(bi.j_2(null))
    }

    override fun b(deniedPermissions: List<String>) {
        sink.trySend(bi.j_2(deniedPermissions))
    }
}
