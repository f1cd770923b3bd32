/*
 * Tests TaskCompletionSource and its task: listeners reach their executors whether added before or
 * after completion, the first outcome sticks, null exceptions are refused, an executor's exception
 * escapes setResult, and failure runs no success listener. Executors such as list::add only store
 * commands, so each test decides when listeners run.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;

public class TaskCompletionSourceTest {

    @Test
    public void listenersAddedBeforeAndAfterSetResultReceiveItOnTheirExecutors() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<Runnable> before = new ArrayList<>();
        List<Runnable> after = new ArrayList<>();
        List<String> received = new ArrayList<>();

        source.getTask().addOnSuccessListener(before::add, result -> received.add("before " + result));
        source.setResult("done");
        // Added after completion, this listener is still handed to its executor at once.
        source.getTask().addOnSuccessListener(after::add, result -> received.add("after " + result));

        // Nothing has run because both executors only stored their commands.
        assertTrue(received.isEmpty());
        assertEquals(1, before.size());
        assertEquals(1, after.size());
        before.get(0).run();
        after.get(0).run();
        assertEquals(List.of("before done", "after done"), received);
    }

    @Test
    public void completedTaskKeepsItsFirstOutcome() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("first");

        // After completion the set methods throw IllegalStateException while the try methods
        // return false.
        assertThrows(IllegalStateException.class, () -> source.setResult("second"));
        assertThrows(IllegalStateException.class, () -> source.setException(new Exception("late")));
        assertFalse(source.trySetResult("third"));
        assertFalse(source.trySetException(new Exception("late")));
        assertTrue(source.getTask().isSuccessful());
        assertEquals("first", source.getTask().getResult());
        assertNull(source.getTask().getException());
    }

    @Test
    public void nullExceptionThrowsAndLeavesTaskIncomplete() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();

        // Both calls throw on null and leave the task incomplete, so trySetResult still succeeds.
        assertThrows(NullPointerException.class, () -> source.setException(null));
        assertThrows(NullPointerException.class, () -> source.trySetException(null));
        assertTrue(source.trySetResult("result"));
        assertEquals("result", source.getTask().getResult());
    }

    @Test
    public void rejectingExecutorDoesNotStopLaterListeners() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<String> received = new ArrayList<>();

        source.getTask().addOnSuccessListener(command -> {
            throw new RejectedExecutionException();
        }, result -> { });
        // The executor's exception escapes setResult, yet the task has completed: the next
        // listener still receives "done".
        assertThrows(RejectedExecutionException.class, () -> source.setResult("done"));
        // Runnable::run calls the listener synchronously, so received is filled before the
        // assertion.
        source.getTask().addOnSuccessListener(Runnable::run, received::add);

        assertEquals(List.of("done"), received);
    }

    @Test
    public void failedTaskRunsNoSuccessListener() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<Runnable> executed = new ArrayList<>();
        Exception failure = new Exception("failed");

        source.getTask().addOnSuccessListener(executed::add, result -> { });
        source.setException(failure);
        // A listener added after the failure is not dispatched either.
        source.getTask().addOnSuccessListener(executed::add, result -> { });

        // Setting a result after the exception still throws.
        assertThrows(IllegalStateException.class, () -> source.setResult("late"));
        assertFalse(source.getTask().isSuccessful());
        assertSame(failure, source.getTask().getException());
        // Neither executor received a command for the failed task.
        assertTrue(executed.isEmpty());
    }
}
