package tasks;

import java.util.concurrent.Executor;

/**
 * An asynchronous operation, completed through a [TaskCompletionSource].
 *
 * @param <TResult> the type of the success result.
 */
public abstract class Task<TResult> {

    /** Whether the task has completed without an exception. */
    public abstract boolean isSuccessful();

    /** The result the task was completed with, or null if it has none. */
    public abstract TResult getResult();

    /** The exception the task failed with, or null if it has none. */
    public abstract Exception getException();

    /**
     * Add a listener that runs on [executor] with the result once the task completes successfully.
     */
    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> onSuccessListener);
}
