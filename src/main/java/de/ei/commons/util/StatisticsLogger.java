/*
 * Logs server statistics between start and end markers: uptime since this class was loaded, then
 * heap figures in whole megabytes, read after a garbage collection request.
 */
package de.ei.commons.util;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsLogger {

    private static final Logger logger = LoggerFactory.getLogger(StatisticsLogger.class);
    /**
     * Set when the class is initialized, so uptime counts from the first use of this class, not
     * from JVM start.
     */
    private static final long serverStart = System.currentTimeMillis();
    private static final DecimalFormat df = new DecimalFormat("00");

    public static void logStatistics() {
        logger.info("=== SERVER STATISTICS START ===");

        long now = System.currentTimeMillis();
        long uptime = now - serverStart;
        logger.info("server uptime: " + formatDuration(uptime));

        Runtime r = Runtime.getRuntime();
        r.gc();
        long freemem = r.freeMemory() / 1024 / 1024;
        long totalmem = r.totalMemory() / 1024 / 1024;
        long maxmem = r.maxMemory() / 1024 / 1024;
        logger.info("currently available free memory: " + freemem + " MB");
        logger.info("currently assigned total memory: " + totalmem + " MB");
        // Used memory comes from the already truncated megabyte values, so it can differ by one
        // from the exact figure.
        logger.info("currently used memory: " + (totalmem - freemem) + " MB");
        logger.info("maximum available memory: " + maxmem + " MB");

        additionalInfo();

        logger.info("=== SERVER STATISTICS END ===");
    }

    protected static void additionalInfo() {
        
    }

    /**
     * 90061000 ms gives 90061 s, split into 1 second, 1 minute, 1 hour and 1 day: "1 days 01:01:01
     * hours".
     */
    private static String formatDuration(final long millis) {
        long calc = millis / 1000;
        long secs = calc % 60;
        calc = calc / 60;
        long mins = calc % 60;
        calc = calc / 60;
        long hours = calc % 24;
        calc = calc / 24;
        long days = calc;
        return days + " days " + df.format(hours) + ":" + df.format(mins) + ":" + df.format(secs) + " hours";
    }

}
