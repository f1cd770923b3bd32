package tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/** The implementation of a [Task]. */
final class TaskImpl<TResult> extends Task<TResult> {

    private final Object lock = new Object();

    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<TResult>();

    /** Whether the task has been completed. Access is guarded by [lock]. */
    private boolean completed;

    /**
     * Whether the task is canceled or not. Access is guarded by [lock].
     */
    private volatile boolean cancelled;

    /** The exception, if any. Access is guarded by [lock]. */
    private Exception exception;

    /** The result, if any. Access is guarded by [lock]. */
    private TResult result;

    // region Implementation of Task<TResult>

    /**
     * Check that the task is not complete. Setting a result or exception in a complete
     * task will throw a [IllegalStateException].
     */
    private void checkNotComplete() {
        Preconditions.checkState(!completed, "Task is already complete");
    }

    /**
     * Check whether the task has completed successfully.
     */
    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Cancelled is never set in this class, so success here reduces to completed with no
            // exception.
            return completed && !cancelled && exception == null;
        }
    }

    /**
     * Runs the pending listeners if the task has completed.
     */
    private void notifyIfComplete() {
        // Only the completed flag is read under the lock; draining happens after release so
        // listeners never run while holding it.
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }
        listenerQueue.drain(this);
    }

    /** Calls the listeners if the task is already complete. */
    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> onSuccessListener) {
        // Enqueue comes before the completion check so a listener added while another thread
        // completes the task is still drained by one side or the other.
        listenerQueue.enqueue(new ExecutorCallback<TResult>(executor, onSuccessListener));
        notifyIfComplete();
        return this;
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    // endregion

    // region Result setters for TaskCompletionSource

    /**
     * Complete the task with a [result].
     *
     * @return true if the state was changed, false if the task is already complete.
     */
    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            // The check and the flag update share one lock, so exactly one concurrent caller
            // returns true.
            if (completed) return false;
            completed = true;
            this.result = result;
        }
        // Drain is outside the lock; listeners added before completion run now, later ones run
        // from addOnSuccessListener.
        listenerQueue.drain(this);
        return true;
    }

    /**
     * Complete the task with a [result].
     *
     * @throws IllegalStateException if the task has been completed, use [trySetResult] to avoid the
     *   exception.
     */
    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.result = result;
        }
        listenerQueue.drain(this);
    }

    /**
     * Complete the task with an [exception].
     *
     * @return true if the state was changed, false if the task is already complete.
     * @throws NullPointerException if the [exception] is null
     */
    public final boolean trySetException(Exception exception) {

        // The null check runs before locking so a null exception throws without marking the task
        // complete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            if (completed) return false;
            completed = true;
            // The exception is written under the same lock as completed, so readers of
            // isSuccessful see both together.
            this.exception = exception;
        }
        listenerQueue.drain(this);
        return true;
    }

    /**
     * Complete the task with an [exception].
     *
     * @throws IllegalStateException if the task is completed, use
     *   [trySetException] to avoid the exception.
     * @throws NullPointerException if the [exception] is null
     */
    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.exception = exception;
        }
        listenerQueue.drain(this);
    }
}
