/*
 * Creates threads through the platform default factory and renames each to the given prefix, a
 * dash and a per-instance counter, so a factory named worker yields worker-1, worker-2 and so on.
 */
package de.ei.commons.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory, die Threads mit fortlaufend nummerierten Namen erzeugt.
 *
 */
public class NamedThreadFactory implements ThreadFactory {

    private static final ThreadFactory factory = Executors.defaultThreadFactory();
    private final AtomicInteger threadCount;
    private final String name;

    /**
     * Konstruktor.
     * @param name Präfix der Thread-Namen
     */
    public NamedThreadFactory(String name) {
        this.name = name;
        threadCount = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = factory.newThread(runnable);
        // incrementAndGet starts at 1 and gives every thread of this factory its own number, even
        // under concurrent calls.
        thread.setName(name + "-" + threadCount.incrementAndGet());

        return thread;
    }
}
