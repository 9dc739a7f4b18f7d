/*
 * A completion callback that cancels its future without interrupting, for any throwable or null.
 */
package future.bridge

import com.google.common.util.concurrent.ListenableFuture

internal class CancelFutureHandler(private val future: ListenableFuture<Any>) : ((Throwable?) -> Unit) {
    override operator fun invoke(e: Throwable?) {
        future.cancel(false)
    }
}
