package tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A Queue of listeners that must be executed when the Task is complete.
 *
 * @param <TResult> the type of the success result.
 */
final class ListenerQueue<TResult> {

    private Queue<CompletionCallback<TResult>> queue;
    private boolean running;

    /**
     * The lock for [queue] and [running]
     */
    private final Object lock = new Object();

    /**
     * Add a listener to the queue.
     */
    public final void enqueue(CompletionCallback<TResult> completionCallback) {
        synchronized (lock) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(completionCallback);
        }
    }

    /**
     * Run all of the pending listeners, one at a time. Only one drain runs at once; a concurrent
     * call returns immediately.
     */
    public final void drain(Task<TResult> task) {
        // The running flag lets one thread drain at a time; a caller arriving mid-drain returns
        // and relies on the active loop to poll its listener.
        synchronized (lock) {
            if (queue != null && !running) {
                running = true;
            } else {
                return;
            }
        }
        while (true) {
            CompletionCallback<TResult> completionCallback;

            synchronized (lock) {
                // Polling under the lock means a listener enqueued during a drain is picked up by
                // the same loop before running is cleared.
                completionCallback = queue.poll();
                if (completionCallback == null) {
                    running = false;
                    return;
                }
            }
            // Listeners run outside the lock so a callback can enqueue more listeners without
            // deadlock. A callback that throws ends this drain, and a later one runs the rest.
            try {
                completionCallback.onComplete(task);
            } catch (Throwable t) {
                synchronized (lock) {
                    running = false;
                }
                throw t;
            }
        }
    }
}
