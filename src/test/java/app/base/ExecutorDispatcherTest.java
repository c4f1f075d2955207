package app.base;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.threads.UiThreadExecutorFactory;

public class ExecutorDispatcherTest {

    /**
     * The POI manager flushes the background executor at each map refresh (a tap on the map among
     * them): its earlier refresh still queued there is dropped, but not what another part queued
     * there while the worker was busy, such as the point that the same tap adds to a track drawn.
     */
    @Test
    public void aFlushDropsOnlyTheDispatchersOwnEarlierWork() throws Exception {
        TaskExecutor.reset();
        ExecutorDispatcher dispatcher = new ExecutorDispatcher(new UiThreadExecutorFactory()) { };
        CountDownLatch busy = new CountDownLatch(1), done = new CountDownLatch(1);
        StringBuffer ran = new StringBuffer();
        TaskExecutor.runOn(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, ExecutorId.BACKGROUND);
        dispatcher.executeFlushed(ExecutorId.BACKGROUND, () -> ran.append("old refresh;"));
        TaskExecutor.runOn(() -> ran.append("point;"), ExecutorId.BACKGROUND);
        dispatcher.executeFlushed(ExecutorId.BACKGROUND, () -> ran.append("refresh;"));
        busy.countDown();
        TaskExecutor.runOn(done::countDown, ExecutorId.BACKGROUND);
        assertTrue(done.await(5, SECONDS));
        assertEquals("point;refresh;", ran.toString());
    }
}
