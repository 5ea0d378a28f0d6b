package de.ei.commons.util;

import de.ei.commons.exception.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Thread pool
 */
public class ThreadPool<T extends Runnable> {

    private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);
    /**
     * Keyed by thread. A restart keeps the module and replaces its thread key.
     */
    private final Map<Thread, T> threadMap;

    public ThreadPool() {
        this.threadMap = new HashMap<Thread, T>();
    }

    /**
     * add a new module thread to the thread pool
     * @param module the Runnable thread to manage
     */
    public synchronized void addModule(final T module) {
        Thread thread = new Thread(module);
        threadMap.put(thread, module);
        thread.start();
    }

    /**
     * add a new module thread to the thread pool and set given name
     * @param module the Runnable thread to manage
     * @param name the name to set for the thread
     */
    public synchronized void addModule(final T module, final String name) {
        Thread thread = new Thread(module);
        thread.setName(name);
        threadMap.put(thread, module);
        thread.start();
    }

    /**
     * return names of terminated thread
     */
    public synchronized List<String> getTerminatedThreads() {
        List<String> terminated = new ArrayList<String>();
        for (Thread thread : threadMap.keySet()) {
            // Names come back once per terminated thread. Threads with the same name appear more
            // than once.
            if (thread.getState().equals(Thread.State.TERMINATED)) {
                terminated.add(thread.getName());
            }
        }
        return terminated;
    }

    /**
     * @return true if no thread has terminated
     */
    public synchronized boolean isAllRunning() {
        boolean res = true;
        for (Thread thread : threadMap.keySet()) {
            if (thread.getState().equals(Thread.State.TERMINATED)) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * restart terminated threads
     */
    public synchronized void restartTerminated() {
        // Changes are collected here and applied after the loop, because changing threadMap while
        // iterating its key set would throw ConcurrentModificationException.
        List<Thread> toDel = new ArrayList<Thread>();
        Map<Thread, T> toAdd = new HashMap<Thread, T>();

        Iterator<Thread> iter = threadMap.keySet().iterator();
        while (iter.hasNext()) {
            Thread thread = iter.next();
            if (thread.getState().equals(Thread.State.TERMINATED)) {
                T module = threadMap.get(thread);
                // The same Runnable instance is started again, so any state it kept from its
                // earlier run carries over.
                Thread newThread = new Thread(module);
                // Keeps the old name, so removeModule's name-prefix matching still finds the
                // restarted thread.
                newThread.setName(thread.getName());
                newThread.start();
                toAdd.put(newThread, module);
                toDel.add(thread);
            }
        }
        if (!(toAdd.isEmpty())) {
            threadMap.putAll(toAdd);
        }
        if (!(toDel.isEmpty())) {
            threadMap.keySet().removeAll(toDel);
        }
    }

    /**
     * @return anzahl laufender Threads
     */
    public synchronized int running() {
        // Counts every thread that is not terminated, including threads not yet started or
        // blocked.
        int running = 0;
        for (Thread thread : threadMap.keySet()) {
            if (!thread.getState().equals(Thread.State.TERMINATED)) {
                running++;
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Anzahl Threads: " + running);
        }
        return running;
    }

    /**
     * stets alle Threads auf Interrupted
     * @param timeout maximale Wartezeit in Sekunden, bis alle Threads beendet sind
     */
    public synchronized void stop(final int timeout) {
        if (logger.isTraceEnabled()) {
            logger.trace("stop()");
        }
        // Threads stay in the map after stop, so running() and restartTerminated still see them.
        for (Thread thread : threadMap.keySet()) {
            logger.info("Interrupt " + thread.getName() + ".");
            thread.interrupt();
        }

        int waited = 0;
        // Checks about once per second, for up to timeout seconds. A timeout of 0 returns right
        // after interrupting.
        while (this.running() > 0 && waited++ < timeout) {
            try {
                // An interrupt during this sleep ends the wait and stays set for the caller.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public synchronized void removeModule(final String moduleName, final int timeout) throws BaseException {
        if (logger.isTraceEnabled()) {
            logger.trace("stop module {} with timeout {}", moduleName, timeout);
        }
        List<Thread> threadsToStop = new ArrayList<Thread>();
        for (Thread thread : threadMap.keySet()) {
            // Prefix match: a module name of "a" also selects threads named "ab".
            if (thread.getName().startsWith(moduleName)) {
                threadsToStop.add(thread);
            }
        }
        for (Thread thread : threadsToStop) {
            // The first thread that does not terminate in time throws, and the threads after it in
            // this list are not interrupted.
            stopThread(thread, timeout);
        }
    }

    private void stopThread(final Thread thread, final int timeout) throws BaseException {
        int waited = 0;
        thread.interrupt();
        // Checks every 100 ms, for up to timeout * 10 checks, which is roughly timeout seconds.
        while (!this.isThreadTerminated(thread) && waited++ < timeout * 10) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ends the wait; the interrupt stays set for the caller
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (this.isThreadTerminated(thread)) {
            // Only terminated threads leave the map. A thread still running stays registered.
            threadMap.remove(thread);
        } else {
            throw new BaseException(String.format("Thread %s not terminated after %d seconds", thread.getName(), timeout));
        }
    }

    private boolean isThreadTerminated(final Thread thread) {
        return thread.getState() == Thread.State.TERMINATED;
    }

}
