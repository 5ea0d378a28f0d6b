package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeExecutorTest {

    @Test
    void exitCodeUndTimeout() throws Exception {
        assertEquals(3, new RuntimeExecutor().execute(new String[] {"sh", "-c", "exit 3"}, null));
        assertThrows(TimeoutException.class, () -> new RuntimeExecutor(300).execute("sleep 30", null));
    }

    @Test
    void arbeitsverzeichnis(@TempDir final Path dir) throws Exception {
        Files.writeString(dir.resolve("da.txt"), "x");
        final RuntimeExecutor executor = new RuntimeExecutor(30000);

        assertEquals(0, executor.execute("ls", "da.txt", dir.toFile()));
        assertNotEquals(0, executor.execute("ls", "fehlt.txt", dir.toFile()));
    }
}
