/*
 * Turns the completion of a Play services Task into one Resource sent on a producer channel, then
 * closes the channel. A successful task yields a Success that wraps its result. A failed task
 * yields a Failure carrying a message, and a Firebase Storage source task is also cancelled.
 */
package app.callbacks;

import com.google.firebase.storage.CancellableTask;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.SendChannel;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.OnCompleteListener;

import app.billing.Resource;

import kotlin.jvm.internal.Intrinsics;

public final class TaskResultForwarder<T> implements OnCompleteListener<T> {
    public final ProducerScope resultSink;
    public final Task<T> task;

    public TaskResultForwarder(ProducerScope sink, Task<T> task) {
        this.resultSink = sink;
        this.task = task;
    }

    @Override
    public final void onComplete(Task<T> completedTask) {
        SendChannel sink = this.resultSink;
        Task sourceTask = this.task;
        if (completedTask.isSuccessful()) {
            sink.offer(new Resource.Success(completedTask.getResult()));
        } else {
            // A null exception still produces text, because stringPlus appends "null", giving
            // "Could not complete task: null".
            Exception exception = completedTask.getException();
            sink.offer(new Resource.Failure(
                    Intrinsics.stringPlus("Could not complete task: ", exception == null ? null : exception.getMessage())));
            // Only a source task that is a CancellableTask gets cancelled; other task types are
            // left as they are.
            if (sourceTask instanceof CancellableTask) {
                ((CancellableTask) sourceTask).cancel();
            }
        }
        // The channel is closed without a cause after either branch, so a collector sees exactly
        // one value and then completes normally.
        sink.close(null);
    }

}
