package de.ei.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute command using Runtime.exec()
 * and shutdown after set timeout if the
 * command has not terminated.
 * <em>
 * Setting a timeout is not necessary to ensure
 * that the streams of the process are properly
 * closed.
 * </em>
 */
public class RuntimeExecutor {

    private static final Logger logger = LoggerFactory.getLogger(RuntimeExecutor.class);

    /** timeout in milliseconds */
    private final long timeout;

    /**
     * Written by the timer thread and read by the waiting thread, hence volatile.
     */
    volatile boolean timeoutReached = false;

    public RuntimeExecutor() {
        // Long.MAX_VALUE means wait without limit. waitForProcess schedules no timer for it.
        this.timeout = Long.MAX_VALUE;
    }

    public RuntimeExecutor(final long timeout) {
        this.timeout = timeout;
    }

    /**
     * Executes a command in a different process to the current jvm.
     * @throws TimeoutException if an interrupted exception occured while waiting for the
     *          result of process.waitFor() and the process is destroyed.
     */
    public int execute(final String[] cmdarray, final File dir)
            throws IOException,
                TimeoutException {
        // Only used for logging and the timeout message. The array itself is passed to exec
        // unchanged, so arguments containing spaces stay whole.
        StringBuffer cmd = new StringBuffer();
        for (String tmp : cmdarray) {
            cmd.append(tmp).append(" ");
        }
        logger.info("Execute command '"
                + cmd
                + "' (timeout: '"
                + timeout
                + (dir == null ? "')" : "'; working dir: '" + dir + "')"));
        // A null environment lets the child inherit this JVM's environment. A null dir runs it in
        // the JVM's working directory.
        Process p = Runtime.getRuntime().exec(
                cmdarray,
                null,
                dir);
        waitForProcess(p, cmd.toString());
        return p.exitValue();
    }

    public int execute(final String command, final File dir)
            throws IOException,
                TimeoutException {
        logger.info("Execute command '"
                + command
                + "' (timeout: '"
                + timeout
                + (dir == null ? "')" : "'; working dir: '" + dir + "')"));
        // This overload lets Runtime.exec split the single string on whitespace into program and
        // arguments.
        Process p = Runtime.getRuntime().exec(
                command,
                null,
                dir);
        waitForProcess(p, command);
        return p.exitValue();
    }

    public int execute(
        final String command,
        final String arg,
        final File dir)
            throws IOException,
                TimeoutException {
        logger.info("Execute command '"
                + command
                + "' (timeout: '"
                + timeout
                + (dir == null ? "ms')" : "ms'; working dir: '" + dir + "')"));
        // Exactly two arguments. arg is passed as one argument and is never split on spaces.
        ProcessBuilder pb =  new ProcessBuilder(
                command,
                arg);
        if (dir != null) {
            pb.directory(dir);
        }
        Process p = pb.start();
        waitForProcess(p, command);
        return p.exitValue();
    }

    /**
     * Sets an InterruptScheduler thread to interrupt the thread that
     * called waitForProcess() after timeout milliseconds and waits
     * for the Process to terminate.
     * If the process did not terminate after it was interupted or
     * the timeout is Long.MAX_VALUE, destroys the process and
     * throws an TimeoutException.
     */
    private void waitForProcess(Process p, final String command)
            throws TimeoutException {
        // A flag left from an earlier timeout of this executor must not mark this call's interrupts.
        timeoutReached = false;
        // The timer is created even without a timeout, so the finally block can cancel it the same
        // way in both cases.
        Timer timer = new Timer();
        // Long.MAX_VALUE means no timeout; scheduling it would overflow the execution time
        if (timeout < Long.MAX_VALUE) {
            // The timer task interrupts this calling thread, not the child process. The interrupt
            // ends p.waitFor() with an InterruptedException.
            timer.schedule(new InterruptScheduler(Thread.currentThread()), timeout);
        }
        // Nothing reads the child's output, so it is drained and dropped; a full pipe would block
        // the child. Each drain ends when the finally block below closes its stream.
        for (final InputStream out : new InputStream[] {p.getInputStream(), p.getErrorStream()}) {
            new Thread(() -> {
                try {
                    out.transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                    // stream closed
                }
            }).start();
        }
        try {
            // If this returns normally, the process has terminated, so exitValue() in the callers
            // does not throw.
            p.waitFor();
        } catch (InterruptedException e) {
            // The timer sets the volatile flag before it interrupts. A set flag therefore marks
            // this interrupt as the timeout rather than an outside interrupt.
            if (timeoutReached) {
                p.destroy();
                throw new TimeoutException(
                        command
                        + "did not return after "
                        + timeout
                        + " milliseconds");

            } else {
                try {
                    // With no timeout nothing else would end the wait, so an outside interrupt
                    // destroys the process at once.
                    if (timeout >= Long.MAX_VALUE) {
                        p.destroy();
                        throw new TimeoutException(
                                command
                                + "did not return after "
                                + timeout
                                + " milliseconds");

                    }
                    // With a timeout, an outside interrupt does not abort. The wait goes on until
                    // the process ends or the timer interrupts again.
                    p.waitFor();
                } catch (InterruptedException e1) {
                    p.destroy();
                    throw new TimeoutException(
                            command
                            + "did not return after "
                            + timeout
                            + " milliseconds");
                } finally {
                    // Restores the interrupt status that the caught exception cleared, so callers
                    // still see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            // Stops the timer's background thread and any pending task, on both the normal and the
            // exception path.
            timer.cancel();
            // The child's pipes are closed whatever the timeout setting, as the class comment
            // notes.
            try {
                if (p.getInputStream() != null) {
                    p.getInputStream().close();
                }
                if (p.getOutputStream() != null) {
                    p.getOutputStream().close();
                }
                if (p.getErrorStream() != null) {
                    p.getErrorStream().close();
                }
            } catch (IOException e) {
                logger.warn("Closing process stream failed.", e);
            }
        }
    }

    /**
     * TimerTask that will interrupt the waiting thread
     * after set timeout
     */
    private class InterruptScheduler extends TimerTask {

        private final Thread target;

        public InterruptScheduler(final Thread target) {
            this.target = target;
        }

        @Override
        public void run() {
            timeoutReached = true;
            target.interrupt();
        }
    }

}
