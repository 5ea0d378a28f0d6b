/*
 * Captures System.err while StatisticsLogger writes its report, then checks the uptime line, the
 * memory lines and the end marker.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StatisticsLoggerTest {

    @Test
    void logStatistics() {
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush on; the finally below restores the real System.err even if logging throws.
        System.setErr(new PrintStream(log, true));
        try {
            StatisticsLogger.logStatistics();
        } finally {
            System.setErr(err);
        }

        final String text = log.toString();
        // (?s) lets .* span the report's line breaks.
        assertTrue(text.matches("(?s).*server uptime: \\d+ days \\d\\d:\\d\\d:\\d\\d hours.*"), text);
        assertTrue(text.matches("(?s).*currently used memory: \\d+ MB.*maximum available memory: \\d+ MB.*"), text);
        assertTrue(text.contains("=== SERVER STATISTICS END ==="), text);
    }
}
