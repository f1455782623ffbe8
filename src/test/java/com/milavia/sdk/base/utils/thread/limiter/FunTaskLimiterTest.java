/*
 * Checks that FunTaskLimiter hands its executor at most two tasks at a time, starts a queued task
 * only when a running one finishes, and lets firstExec jump ahead of tasks queued by exec. The
 * executor here is a list that the test drains by hand, so a task can start only inside run().
 */
package com.milavia.sdk.base.utils.thread.limiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The limiter the image loader runs its loads and downloads through. */
public class FunTaskLimiterTest {

    @Test
    public void runsAtMostTheLimitThenQueuedTasksInOrderFirstExecAhead() {
        LinkedList<Runnable> started = new LinkedList<>(); // an executor that runs nothing by itself
        FunTaskLimiter limiter = new FunTaskLimiter(2, started::add);
        List<String> ran = new ArrayList<>();
        // Only a and b reach the executor, and c and d wait in the limiter's queue.
        for (String name : new String[]{"a", "b", "c", "d"}) limiter.exec(() -> ran.add(name));
        limiter.firstExec(() -> { throw new IllegalStateException("e fails"); });
        assertEquals(2, started.size());
        while (!started.isEmpty()) {
            try {
                started.poll().run(); // each finished task, failed or not, frees its slot for the next
            } catch (IllegalStateException expected) {
                ran.add("e");
            }
            assertTrue(started.size() <= 2);
        }
        // e was queued after c and d but runs before them. Its exception reaches the caller of
        // run(), and the loop still goes on to c and d.
        assertEquals(List.of("a", "b", "e", "c", "d"), ran);
    }
}
