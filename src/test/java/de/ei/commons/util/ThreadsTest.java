/*
 * Tests NamedThreadFactory's thread names and ThreadPool's handling of modules: listing and
 * restarting finished ones, removing or stopping running ones, and a module that ignores
 * interrupts. waitFor polls because the pool's threads change state on their own.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ei.commons.exception.BaseException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ThreadsTest {

    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, up to 3000 times, for about 30 seconds in all.
        for (int i = 0; (i < 3000) && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached within 30 s");
    }

    /** Waits until it is interrupted. */
    private static void sleepUntilInterrupted() {
        try {
            Thread.sleep(60000);
        } catch (InterruptedException e) {
            // ends the module
        }
    }

    @Test
    void namedThreadFactory() {
        final NamedThreadFactory factory = new NamedThreadFactory("arbeiter");

        // Names are the prefix, a hyphen and a counter starting at 1.
        assertEquals("arbeiter-1", factory.newThread(() -> { }).getName());
        assertEquals("arbeiter-2", factory.newThread(() -> { }).getName());
    }

    @Test
    void threadPoolNeustartEntfernenStop() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final ThreadPool<Runnable> pool = new ThreadPool<>();

        pool.addModule(runs::incrementAndGet, "kurz");
        pool.addModule(ThreadsTest::sleepUntilInterrupted, "lang-a");
        pool.addModule(ThreadsTest::sleepUntilInterrupted, "lang-b");
        // Only the short module has ended; the two long ones still sleep.
        waitFor(() -> pool.getTerminatedThreads().equals(List.of("kurz")));
        assertFalse(pool.isAllRunning());

        pool.restartTerminated();
        // restartTerminated runs the ended module again, giving a second increment.
        waitFor(() -> runs.get() == 2);

        pool.removeModule("lang-a", 5);
        // Ending lang-a's sleep within the wait leaves only lang-b running.
        waitFor(() -> pool.running() == 1);

        pool.stop(5);
        // Checked without waiting: stop returns only after the threads are gone.
        assertEquals(0, pool.running());
    }

    @Test
    void removeModuleOhneEnde() throws Exception {
        final AtomicBoolean release = new AtomicBoolean();
        final ThreadPool<Runnable> pool = new ThreadPool<>();

        pool.addModule(() -> {
            while (!release.get()) {
                // Spins until released and never checks interrupts, so the pool cannot end it.
                Thread.onSpinWait();
            }
        }, "stur");
        // removeModule throws when the module does not end in time, and leaves it running.
        assertThrows(BaseException.class, () -> pool.removeModule("stur", 0));
        assertEquals(1, pool.running());
        // the caller's interrupt ends the wait and stays set
        Thread.currentThread().interrupt();
        assertThrows(BaseException.class, () -> pool.removeModule("stur", 1));
        assertTrue(Thread.interrupted());
        Thread.currentThread().interrupt();
        // stop does not throw here and keeps the caller's interrupt set.
        pool.stop(1);
        assertTrue(Thread.interrupted());
        // Releasing the spin lets the thread end, so it does not outlive the test.
        release.set(true);
        waitFor(() -> pool.running() == 0);
    }
}
