package tasks;

/** Listener called when a [Task] completes successfully. */
public interface OnSuccessListener<TResult> {

    /**
     * Called once for each registration, on that registration's executor.
     */
    void onSuccess(TResult result);
}
