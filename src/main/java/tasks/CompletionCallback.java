package tasks;

/** A listener queued in a [ListenerQueue], called once the [Task] is complete. */
interface CompletionCallback<TResult> {

    /**
     * Called for failed tasks as well as successful ones.
     */
    void onComplete(Task<TResult> task);
}
