/*
 * Wraps an OnSuccessListener as a CompletionCallback, handing the listener call to its executor
 * only when the task succeeded.
 */
package tasks;

import java.util.concurrent.Executor;

/** Runs an [OnSuccessListener] on its [Executor] when the completed task is successful. */
final class ExecutorCallback<TResult> implements CompletionCallback<TResult> {

    private final Executor executor;
    private final OnSuccessListener<TResult> onSuccessListener;

    ExecutorCallback(Executor executor, OnSuccessListener<TResult> onSuccessListener) {
        this.executor = executor;
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            // The result is read when the executor runs the command, not when it is queued.
            executor.execute(() -> onSuccessListener.onSuccess(task.getResult()));
        }
    }
}
