package app.callbacks;

import cancellation.CancellableTask;

import channels.ProducerScope;
import channels.SendChannel;

import com.google.android.gms.tasks.Task;

import listeners.OnTaskCompleteListener;

import app.billing.Resource;

import runtime.Intrinsics;

/**
 * Sends exactly one Resource per completed task: Success with the result, or Failure with a
 * message.
 */
public final class TaskResultForwarder implements OnTaskCompleteListener {
    public final ProducerScope resultSink;
    public final Task task;

    public TaskResultForwarder(ProducerScope sink, Task task) {
        this.resultSink = sink;
        this.task = task;
    }

    @Override
    public final void onComplete(Task completedTask) {
        SendChannel sink = this.resultSink;
        Task sourceTask = this.task;
        if (completedTask.q()) {
            sink.trySend(new Resource.Success(completedTask.getResult()));
        } else {
            Exception exception = completedTask.getException();
            // A null exception still yields a Failure; only the message part after the prefix is
            // null.
            sink.trySend(new Resource.Failure(
                    Intrinsics.stringPlus("Could not complete task: ", exception == null ? null : exception.getMessage()),
                    null, 2));
            // Only CancellableTask sources are cancelled, and only after a failure.
            if (sourceTask instanceof CancellableTask) {
                ((CancellableTask) sourceTask).cancel();
            }
        }
    }

}
