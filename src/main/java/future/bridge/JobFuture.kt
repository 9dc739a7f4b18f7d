/*
 * Presents a coroutine Job as a ListenableFuture: every future method delegates to a
 * ResolvableFuture, which the job's completion handler cancels or fails. A normal result must
 * already be set on that future when the job ends.
 */
package future.bridge

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

internal class JobFuture<R>(
    private val job: Job,
    private val underlying: ResolvableFuture<R> = ResolvableFuture.create(),
) : ListenableFuture<R> {
    init {
        job.invokeOnCompletion { throwable ->
            when (throwable) {
                // Normal completion needs the future already resolved, else require throws;
                // cancellation cancels it, and other failures set the cause when present.
                null -> require(underlying.isDone)
                is CancellationException -> underlying.cancel(true)
                else -> underlying.setException(throwable.cause ?: throwable)
            }
        }
    }

    override fun isCancelled() = underlying.isCancelled
    override fun cancel(mayInterruptIfRunning: Boolean) = underlying.cancel(mayInterruptIfRunning)
    override fun get(): R = underlying.get()
    override fun get(timeout: Long, unit: TimeUnit): R = underlying.get(timeout, unit)
    override fun isDone() = underlying.isDone
    override fun addListener(listener: Runnable, executor: Executor) {
        underlying.addListener(listener, executor)
    }
}
