/*
 * Tests RuntimeExecutor with real shell commands: exit codes, timeouts, the interrupt flag and the
 * working directory. The case with a million bytes on each of stdout and stderr only finishes
 * inside its timeout if both streams are drained while the process runs.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeExecutorTest {

    @Test
    void exitCodeUndTimeout() throws Exception {
        // The child's exit code is returned as it is.
        assertEquals(3, new RuntimeExecutor().execute(new String[] {"sh", "-c", "exit 3"}, null));
        assertThrows(TimeoutException.class, () -> new RuntimeExecutor(300).execute("sleep 30", null));
        // more output on stdout and stderr than a pipe holds
        assertEquals(0, new RuntimeExecutor(5000).execute(
                new String[] {"sh", "-c", "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2"}, null));
    }

    @Test
    void unterbrechungNachTimeout() throws Exception {
        final RuntimeExecutor executor = new RuntimeExecutor(2000);
        // The executor stays usable after a timeout, as the next call shows.
        assertThrows(TimeoutException.class, () -> executor.execute("sleep 30", null));

        // an outside interrupt does not end the wait while the timeout has not elapsed
        Thread.currentThread().interrupt();
        // Returning 4 shows that the wait ran until the process ended, even though the interrupt
        // was set.
        assertEquals(4, executor.execute(new String[] {"sh", "-c", "sleep 0.3; exit 4"}, null));
        // Thread.interrupted both checks that the flag survived and clears it for later tests.
        assertTrue(Thread.interrupted());
    }

    @Test
    void arbeitsverzeichnis(@TempDir final Path dir) throws Exception {
        Files.writeString(dir.resolve("da.txt"), "x");
        final RuntimeExecutor executor = new RuntimeExecutor(30000);

        // ls finds the relative name only when the command runs in dir.
        assertEquals(0, executor.execute("ls", "da.txt", dir.toFile()));
        assertNotEquals(0, executor.execute("ls", "fehlt.txt", dir.toFile()));
    }
}
