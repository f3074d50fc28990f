/*
 * Tests the object returned by b.a() from the outside, through its a method and its worker field.
 * Two threads each pass five tasks to a, and every task must run once, keeping the order its own
 * thread used. Once the tasks are done, worker must go back to null, and a task added after that
 * must still run. A second test checks that a task which throws does not stop the task queued
 * behind it.
 */
package com.alipay.apmobilesecuritysdk.g;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TaskQueueTest {
    /**
     * Tasks add to this list from another thread while the test thread reads it, so it is a
     * synchronized list.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void runsTasksOfTwoThreadsOnceInOrderAndRestartsAfterDraining() throws Exception {
        // 10 is two producers times five tasks.
        CountDownLatch done = new CountDownLatch(10);
        for (String producer : Arrays.asList("x", "y")) {
            new Thread(() -> {
                for (int i = 0; i < 5; i++) {
                    String name = producer + i;
                    b.a().a(() -> {
                        ran.add(name);
                        done.countDown();
                    });
                }
            }).start();
        }
        assertTrue(done.await(10, SECONDS));
        // Only each producer's own order is fixed, because x and y tasks may interleave, so the
        // list is filtered by prefix before comparing.
        assertEquals(Arrays.asList("x0", "x1", "x2", "x3", "x4"), ranBy("x"));
        assertEquals(Arrays.asList("y0", "y1", "y2", "y3", "y4"), ranBy("y"));

        // worker is cleared at some point after the last task ends, so the test polls for up to
        // ten seconds instead of checking once.
        long end = System.currentTimeMillis() + 10000;
        while (worker() != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNull(worker());
        CountDownLatch late = new CountDownLatch(1);
        b.a().a(late::countDown);
        assertTrue(late.await(10, SECONDS));
        // The late task only counts down and adds nothing, so a size of 10 shows that none of the
        // first ten tasks ran twice.
        assertEquals(10, ran.size());
    }

    @Test
    public void aTaskThatThrowsIsDroppedAndTheNextOneRuns() throws Exception {
        CountDownLatch next = new CountDownLatch(1);
        b.a().a(() -> {
            throw new IllegalStateException("task failed");
        });
        b.a().a(next::countDown);
        assertTrue(next.await(10, SECONDS));
    }

    private List<String> ranBy(String producer) {
        return ran.stream().filter(name -> name.startsWith(producer)).toList();
    }

    private static Thread worker() {
        // worker is read while holding the monitor of the b.a() object, so the read is ordered
        // with any writes made under that same monitor.
        synchronized (b.a()) {
            return b.a().worker;
        }
    }
}
