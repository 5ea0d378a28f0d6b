/*
 * Tests Kalender's working-day rules for the three week kinds around the Easter, May and year-end
 * holidays. Each helper builds a new Kalender for its date, and the results are compared as
 * yyyy-MM-dd strings from java.sql.Date.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ei.commons.util.Kalender.ArbeitsWoche;

import java.sql.Date;

import org.junit.jupiter.api.Test;

class KalenderTest {

    /**
     * The int code selects the week kind; by the expectations below, 5, 6 and 7 behave as Monday
     * to Friday, Monday to Saturday and every day.
     */
    private static boolean arbeitstag(final int dbAwCode, final String day) {
        return new Kalender(dbAwCode, Date.valueOf(day)).istArbeitstag();
    }

    private static String plus(final ArbeitsWoche aw, final String from, final int delta) {
        return new Kalender(aw, Date.valueOf(from)).plus(Date.valueOf(from), delta).toString();
    }

    private static String minus(final ArbeitsWoche aw, final String from, final int delta) {
        return new Kalender(aw, Date.valueOf(from)).minus(Date.valueOf(from), delta).toString();
    }

    @Test
    void arbeitstagJeWoche() {
        // Karfreitag, Samstag und Dienstag
        assertFalse(arbeitstag(5, "2024-03-29"));
        assertFalse(arbeitstag(5, "2024-03-30"));
        assertTrue(arbeitstag(5, "2024-03-26"));
        assertFalse(arbeitstag(6, "2024-03-29"));
        assertTrue(arbeitstag(6, "2024-03-30"));
        assertTrue(arbeitstag(6, "2024-03-26"));
        assertTrue(arbeitstag(7, "2024-03-29"));
        assertTrue(arbeitstag(7, "2024-03-30"));
        assertTrue(arbeitstag(7, "2024-03-26"));
    }

    @Test
    void plusMinusDiffUeberOstern() {
        final Kalender k = new Kalender(ArbeitsWoche.MO_BIS_FR, Date.valueOf("2024-03-28"));

        // Thursday 28 March plus one working day skips Good Friday, the weekend and Easter Monday;
        // minus goes back the same way.
        assertEquals("2024-04-02", k.plus(Date.valueOf("2024-03-28"), 1).toString());
        assertEquals("2024-03-28", k.minus(Date.valueOf("2024-04-02"), 1).toString());
        // Of the nine calendar days, Good Friday, the weekend and Easter Monday fall out, which
        // leaves 5.
        assertEquals(5, k.diff(Date.valueOf("2024-03-25"), Date.valueOf("2024-04-03")));
        // Daten eines anderen Jahres: Karfreitag bis Ostermontag 2025
        assertEquals("2025-04-22", k.plus(Date.valueOf("2025-04-17"), 1).toString());
        assertEquals("2025-04-17", k.minus(Date.valueOf("2025-04-22"), 1).toString());
        // Six calendar days from Wednesday to Tuesday, less Good Friday, the weekend and Easter
        // Monday, leave 2.
        assertEquals(2, k.diff(Date.valueOf("2025-04-16"), Date.valueOf("2025-04-22")));
    }

    @Test
    void kopieZaehltEigenenTag() {
        final Kalender k = new Kalender(5, Date.valueOf("2024-12-31"));
        final Kalender kopie = new Kalender(k);
        // incr moves the copy one calendar day per call: 31 December 2024 plus 108 days is Good
        // Friday 2025.
        for (int i = 0; i < 108; i++) {
            kopie.incr();
        }

        assertEquals("2025-04-18", kopie.getSqlToday().toString());
        assertFalse(kopie.istArbeitstag());
        // The original keeps its own day, so the copy does not share its date with it.
        assertEquals(Date.valueOf("2024-12-31").getTime(), k.getToday().getTimeInMillis());
        assertTrue(k.istArbeitstag());
    }

    @Test
    void fuenfTageWocheFeiertagAmSamstag() {
        // Friday plus one working day is the next Monday; a holiday on the Saturday between
        // changes nothing in a five-day week.
        assertEquals("2020-10-05", plus(ArbeitsWoche.MO_BIS_FR, "2020-10-02", 1));
        assertEquals("2021-05-03", plus(ArbeitsWoche.MO_BIS_FR, "2021-04-30", 1));
        final Kalender k = new Kalender(ArbeitsWoche.MO_BIS_FR, Date.valueOf("2009-12-14"));
        // 13 working days over the 2009 Christmas and New Year weeks.
        assertEquals(13, k.diff(Date.valueOf("2009-12-14"), Date.valueOf("2010-01-04")));
    }

    @Test
    void sechsTageWocheFeiertagNachSonntag() {
        // Saturday is a working day in a six-day week, so from Saturday the next working day skips
        // the Sunday and the Monday holiday after it.
        assertEquals("2024-04-02", plus(ArbeitsWoche.MO_BIS_SA, "2024-03-30", 1));
        assertEquals("2024-05-21", plus(ArbeitsWoche.MO_BIS_SA, "2024-05-18", 1));
        // Here Saturday 1 May 2021 is itself skipped, so the count goes back to Friday.
        assertEquals("2021-04-30", minus(ArbeitsWoche.MO_BIS_SA, "2021-05-03", 1));
    }

    @Test
    void siebenTageWocheZaehltJedenTag() {
        // Every day counts, holidays included: Saturday plus two is Easter Monday.
        assertEquals("2024-04-01", plus(ArbeitsWoche.MO_BIS_SO, "2024-03-30", 2));
        assertEquals("2021-05-01", minus(ArbeitsWoche.MO_BIS_SO, "2021-05-03", 2));
    }
}
