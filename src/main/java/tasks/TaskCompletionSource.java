package tasks;

/**
 * Source of a [Task]. Allows an asynchronous operation to control the completion of a [Task].
 */
public class TaskCompletionSource<TResult> {

    /**
     * Every setter here forwards to this one instance, so the first successful set wins and later
     * set calls throw or return false.
     */
    private final TaskImpl<TResult> task = new TaskImpl<>();

    /**
     * Complete the task successfully with a [result].
     *
     * @throws IllegalStateException if the task is already complete.
     */
    public void setResult(TResult result) {
        task.setResult(result);
    }

    /**
     * Complete the task successfully with a [result].
     *
     * @return true if the state was changed, otherwise false
     */
    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    /**
     * Complete the task unsuccessfully.
     * @throws IllegalStateException if the task is already complete.
     */
    public void setException(Exception exception) {
        task.setException(exception);
    }

    /**
     * Complete the task unsuccessfully.
     *
     * @return true if the state was changed, otherwise false
     * @throws NullPointerException if the [exception] is null
     */
    public boolean trySetException(Exception exception) {
        return task.trySetException(exception);
    }

    /** A [Task] that is controlled by this [TaskCompletionSource]. */
    public Task<TResult> getTask() {
        return task;
    }

}
