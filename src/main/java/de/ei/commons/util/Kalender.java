/*
 * Tracks a current day and answers workday questions for a five-, six- or seven-day working week,
 * using a fixed set of holidays: the Easter-dependent ones, New Year, 1 May, 3 October and
 * Christmas. A constructor fixes the week model and the start day, then fills the holiday set for
 * that day's year. berechneFeiertage adds further years on demand as istArbeitstag, diff, plus and
 * minus reach them. incrementWorkday and decrementWorkday step a cloned calendar one workday at a
 * time, and diff, plus and minus repeat those steps. Holiday lookups compare whole
 * GregorianCalendar objects, so dates match only at exactly local midnight.
 */
package de.ei.commons.util;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TreeSet;

public class Kalender {

    /**
     * Working-week models: MO_BIS_FR skips Saturdays, Sundays and holidays, MO_BIS_SA skips
     * Sundays and holidays, and MO_BIS_SO treats every day as a workday, holidays included.
     */
    public enum ArbeitsWoche {

        MO_BIS_FR, MO_BIS_SA, MO_BIS_SO
    };
    private final ArbeitsWoche aw;
    /**
     * Current day, at local midnight when built by the constructors that take no date; incr
     * advances it, and getToday hands out this same object.
     */
    private final GregorianCalendar today;
    /**
     * Kept in step with today only by the constructors and incr.
     */
    private Date sqlToday;
    /**
     * Holidays of every year computed so far, each stored as a midnight calendar; the set only
     * grows, and the copy constructor shares this same set with its copy.
     */
    private final HashSet<GregorianCalendar> feiertage;
    /**
     * Database codes for the week models, equal to the number of working days per week;
     * convArbeitsWoche maps them to ArbeitsWoche.
     */
    public static final int AW_MO_BIS_FR = 5;
    public static final int AW_MO_BIS_SA = 6;
    public static final int AW_MO_BIS_SO = 7;

    private Kalender() {
        aw = null;
        today = null;
        sqlToday = null;
        feiertage = null;
    }

    public Kalender(final Kalender cal) {

        aw = cal.aw;
        // The current day is cloned so that incr on the copy leaves the source unchanged, while
        // the holiday set is shared by reference.
        today = (GregorianCalendar) cal.today.clone();
        sqlToday = cal.sqlToday;
        feiertage = cal.feiertage;
    }

    public Kalender(final ArbeitsWoche aw) {
        final GregorianCalendar cal = new GregorianCalendar();
        // wichtig für Feiertagsberechnung: Uhrzeitfelder auf 00:00:00:00 setzen.
        final int y = cal.get(Calendar.YEAR);
        final int m = cal.get(Calendar.MONTH);
        final int d = cal.get(Calendar.DATE);
        this.aw = aw;
        // Rebuilding from year, month and day drops the time of day, so that today equals the
        // midnight calendars in the holiday set under HashSet lookup.
        today = new GregorianCalendar(y, m, d);

        sqlToday = new Date(today.getTimeInMillis());
        feiertage = new HashSet<GregorianCalendar>();

        // Feiertage des Jahres berechnen und speichern
        berechneFeiertage(this.today.get(Calendar.YEAR));
    }

    public Kalender(final ArbeitsWoche aw, final Date today) {
        this.aw = aw;
        this.sqlToday = today;
        this.today = new GregorianCalendar();
        // The given date is used with its time part as it is; holiday lookups match only if that
        // time is exactly local midnight.
        this.today.setTime(today);
        feiertage = new HashSet<GregorianCalendar>();

        // Feiertage des Jahres berechnen und speichern
        berechneFeiertage(this.today.get(Calendar.YEAR));
    }

    public Kalender(final int dbAwCode) {
        // Any code other than 6 or 7 selects the five-day week; see convArbeitsWoche.
        this(convArbeitsWoche(dbAwCode));
    }

    public Kalender(final int dbAwCode, final Date today) {
        this(convArbeitsWoche(dbAwCode), today);
    }

    public static Date getCurDate() {
        final GregorianCalendar cal = new GregorianCalendar();
        // wichtig für Feiertagsberechnung: Uhrzeitfelder auf 00:00:00:00 setzen.
        final GregorianCalendar cal2 = new GregorianCalendar(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        return new Date(cal2.getTimeInMillis());
    }

    private static ArbeitsWoche convArbeitsWoche(final int dbCode) {

        // Defaults to the five-day week, so 5 and every other code, such as 0 or 8, yield
        // MO_BIS_FR.
        ArbeitsWoche res = ArbeitsWoche.MO_BIS_FR;

        if (dbCode == AW_MO_BIS_SO) {
            res = ArbeitsWoche.MO_BIS_SO;
        } else if (dbCode == AW_MO_BIS_SA) {
            res = ArbeitsWoche.MO_BIS_SA;
        }

        return res;
    }

    public static void main(final String[] args) {

        // Demo output to standard error: workday flags for 25 days from 8 June 2010 under each
        // week model, the holiday lists of nine years from 2010, and one workday difference.
        Kalender k5 = new Kalender(ArbeitsWoche.MO_BIS_FR);
        Kalender k6 = new Kalender(ArbeitsWoche.MO_BIS_SA);
        Kalender k7 = new Kalender(ArbeitsWoche.MO_BIS_SO);
        GregorianCalendar gc = new GregorianCalendar(2010, 5, 8);

        k5 = new Kalender(ArbeitsWoche.MO_BIS_FR, new Date(gc.getTimeInMillis()));
        k6 = new Kalender(ArbeitsWoche.MO_BIS_SA, new Date(gc.getTimeInMillis()));
        k7 = new Kalender(ArbeitsWoche.MO_BIS_SO, new Date(gc.getTimeInMillis()));
        System.err.println("5-Tage-Woche - istArbeitstage-Funktion");
        boolean at;
        for (int i = 0; i < 25; i++) {
            at = k5.istArbeitstag();
            System.err.println("+" + i + ": " + k5.getSqlToday() + " (" + at + ")");
            k5.incr();
        }

        System.err.println("6-Tage-Woche - istArbeitstage-Funktion");

        for (int i = 0; i < 25; i++) {
            at = k6.istArbeitstag();
            System.err.println("+" + i + ": " + k6.getSqlToday() + " (" + at + ")");
            k6.incr();
        }

        System.err.println("7-Tage-Woche - istArbeitstage-Funktion");

        for (int i = 0; i < 25; i++) {
            at = k7.istArbeitstag();
            System.err.println("+" + i + ": " + k7.getSqlToday() + " (" + at + ")");
            k7.incr();
        }

        Kalender k = new Kalender(ArbeitsWoche.MO_BIS_FR, new Date(gc.getTimeInMillis()));

        for (int i = 1; i < 10; i++) {
            System.err.println("Feiertage " + k.today.getTime());
            k.berechneFeiertage(k.today.get(Calendar.YEAR));
            for (final GregorianCalendar c : new TreeSet<GregorianCalendar>(k.feiertage)) {
                System.err.println(c.getTime());
            }
            k.feiertage.clear();
            // Moving today on by one year makes the next pass compute and print that year's
            // holidays into the emptied set.
            k.today.set(Calendar.YEAR, k.today.get(Calendar.YEAR) + 1);
        }


        System.err.println("DIFFTEST");
        final GregorianCalendar fromDate = new GregorianCalendar(2009, 11, 14);
        System.err.println("from: " + fromDate.getTime());
        final GregorianCalendar toDate = new GregorianCalendar(2010, 0, 4);
        System.err.println("to: " + toDate.getTime());
        final Date dFrom = new Date(fromDate.getTimeInMillis());
        final Date dTo = new Date(toDate.getTimeInMillis());

        System.err.println("dfrom: " + dFrom);
        System.err.println("dto: " + dTo);
        k = new Kalender(ArbeitsWoche.MO_BIS_FR, dFrom);

        // Yields 13 here: the steps from Monday 14 December 2009 skip the weekends, 25 and 26
        // December and 1 January, and the thirteenth step lands on 4 January 2010.
        final int res = k.diff(dFrom, dTo);
        System.err.println(res + " Arbeitstage");
    }

    public ArbeitsWoche getAw() {
        return aw;
    }

    /**
     * Returns the internal calendar, not a copy; changing it moves this object's day without
     * updating sqlToday.
     */
    public GregorianCalendar getToday() {
        return today;
    }

    public Date getSqlToday() {
        return sqlToday;
    }

    /**
     * Moves one calendar day, not one workday; holidays of a newly reached year are computed later
     * by istArbeitstag.
     */
    public void incr() {
        today.add(Calendar.DATE, 1);
        sqlToday = new Date(today.getTimeInMillis());
    }

    /**
     * Counts the incrementWorkday steps needed until from is no longer before to. A from equal to
     * or after to gives 0, and a last step that jumps past to still counts. The time parts of both
     * dates take part in the comparison.
     */
    public int diff(final Date from, final Date to) {
        int i = 0;
        GregorianCalendar gcFrom = new GregorianCalendar();
        gcFrom.setTime(from);
        final GregorianCalendar gcTo = new GregorianCalendar();
        gcTo.setTime(to);

        while (gcFrom.before(gcTo)) {
            i++;
            // ++1 Arbeitstag
            gcFrom = incrementWorkday(gcFrom);
        }
        return i;
    }

    /**
     * Moves from forward by delta workdays; a delta of zero or less returns an equal date, and a
     * null from returns null.
     */
    public Date plus(final Date from, final int delta) {
        if (from == null) {
            return null;
        }

        GregorianCalendar date = new GregorianCalendar();
        date.setTime(from);

        for (int i = 0; i < delta; i++) {
            date = incrementWorkday(date);
        }
        return new Date(date.getTimeInMillis());
    }

    /**
     * Counterpart of plus using decrementWorkday; a delta of zero or less returns an equal date.
     */
    public Date minus(final Date from, final int delta) {
        if (from == null) {
            return null;
        }

        GregorianCalendar date = new GregorianCalendar();
        date.setTime(from);

        for (int i = 0; i < delta; i++) {
            date = decrementWorkday(date);
        }
        return new Date(date.getTimeInMillis());
    }

    /**
     * The seven-day week returns true before any holiday check. Otherwise holidays and Sundays are
     * rest days, and Saturday is one only in the five-day week.
     */
    public boolean istArbeitstag() {

        if (aw == ArbeitsWoche.MO_BIS_SO) {
            return true;
        }

        // Ensures the holidays of today's year exist, because incr may have crossed into a year
        // not yet computed.
        berechneFeiertage(today.get(Calendar.YEAR));
        if (feiertage.contains(today)) {
            return false;
        }
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return false;
        }

        if (aw == ArbeitsWoche.MO_BIS_SA) {
            return true;
        }

        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return false;
        }

        return true;
    }

    /**
     * Returns a new calendar one workday after current and leaves current untouched. Example for
     * MO_BIS_FR from Thursday 1 April 2010: plus one gives Good Friday, and the first loop moves
     * to Saturday 3 April. The weekend rule then adds two days to reach Easter Monday, and the
     * second loop ends on Tuesday 6 April.
     */
    private GregorianCalendar incrementWorkday(final GregorianCalendar current) {
        // Vorbereitung
        GregorianCalendar c = (GregorianCalendar) current.clone();
        // Computing only the start year is enough for the first step into January, because each
        // year's set also holds 1 January of the following year.
        berechneFeiertage(c.get(Calendar.YEAR));

        // +1 Tag
        c.add(Calendar.DATE, 1);

        // evtl. Feiertag hat Vorrang
        if (aw != ArbeitsWoche.MO_BIS_SO) {
            while (feiertage.contains(c)) {
                c.add(Calendar.DATE, 1);
            }
        }

        // Bei 5-Tage-Woche Samstag und Sonntag überspringen
        if ((aw == ArbeitsWoche.MO_BIS_FR) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
            // Saturday plus two lands on Monday; a Sunday, in the branch below, needs only one
            // day.
            c.add(Calendar.DATE, 2);
        } else if ((aw != ArbeitsWoche.MO_BIS_SO) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            // Bei 5- und 6-Tage-Woche sonntags überspringen
            c.add(Calendar.DATE, 1);
        }

        // evtl. Feiertag hat Vorrang
        if (aw != ArbeitsWoche.MO_BIS_SO) {
            while (feiertage.contains(c)) {
                c.add(Calendar.DATE, 1);
            }
        }
        return c;
    }

    /**
     * Returns a new calendar one workday before current. Example for MO_BIS_FR from Tuesday 6
     * April 2010: minus one gives Easter Monday, and the first loop moves to Sunday 4 April. The
     * weekend rule subtracts two days to reach Friday 2 April, a holiday, and the second loop ends
     * on Thursday 1 April.
     */
    private GregorianCalendar decrementWorkday(final GregorianCalendar current) {
        // Vorbereitung
        GregorianCalendar c = (GregorianCalendar) current.clone();
        // Computing only the start year is enough for the first step into December, because each
        // year's set also holds 25 and 26 December of the previous year.
        berechneFeiertage(c.get(Calendar.YEAR));

        // -1 Tag
        c.add(Calendar.DATE, -1);

        // evtl. Feiertag hat Vorrang
        if (aw != ArbeitsWoche.MO_BIS_SO) {
            while (feiertage.contains(c)) {
                c.add(Calendar.DATE, -1);
            }
        }

        // Bei 5-Tage-Woche Sonntag und Sonnabend überspringen
        if (aw == ArbeitsWoche.MO_BIS_FR) {
            // Sunday minus two and Saturday minus one both land on the preceding Friday.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                c.add(Calendar.DATE, -2);
            } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                c.add(Calendar.DATE, -1);
            }
        }

        // Bei 6-Tage-Woche sonntags überspringen
        if ((aw == ArbeitsWoche.MO_BIS_SA) && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            c.add(Calendar.DATE, -1);
        }

        // evtl. Feiertag hat Vorrang
        if (aw != ArbeitsWoche.MO_BIS_SO) {
            while (feiertage.contains(c)) {
                c.add(Calendar.DATE, -1);
            }
        }
        return c;
    }

    /**
     * Adds the holidays of year J as midnight calendars in the default time zone, together with 1
     * January of J+1 and 25 and 26 December of J-1; a second call for the same J returns at once.
     */
    private void berechneFeiertage(final int J) {

        // Jedes Jahr nur einmal: der 1. Mai steht nur mit seinem eigenen Jahr in der Menge
        if (feiertage.contains(new GregorianCalendar(J, 4, 1))) {
            return;
        }

        // Berechnung des Ostersonntags (n: Monat, p: Tag im Monat)
        // J: Jahreszahl

        // Goldene Zahl: Position des Jahres im 19-jährigem Mondzyklus
        final int a = J % 19;

        // b: Jahrhundert
        final int b = J / 100;
        // c: Jahr im Jahrhundert
        final int c = J % 100;
        final int d = b / 4;
        final int e = b % 4;
        // f: Korrekturglied
        final int f = (b + 8) / 25;
        // g: Korrekturglied
        final int g = (b - f + 1) / 3;
        final int h = (19 * a + b - d - g + 15) % 30;
        final int i = c / 4;
        final int k = c % 4;
        final int l = (32 + 2 * e + 2 * i - h - k) % 7;
        final int m = (a + 11 * h + 22 * l) / 451;
        // n is the month of Easter Sunday, 3 or 4, and o + 1 its day. Example for J = 2010: a =
        // 15, b = 20, c = 10, h = 9, l = 4 and m = 0, so 127 gives n = 4 and o = 3, that is 4
        // April.
        final int n = (h + l - 7 * m + 114) / 31;
        final int o = (h + l - 7 * m + 114) % 31;

        int p = o;

        // p: der Tag im Monat
        p += 1;

        // Ab hier Berechnung der Feiertage, die an den Ostertermin gekoppelt sind

        // Karfreitag: Ostersonntag -2
        GregorianCalendar x = new GregorianCalendar(J, n - 1, p);
        // Calendar months count from zero, hence n - 1; add rolls over month ends, so Easter plus
        // 39 or plus 50 lands in May or June as needed.
        x.add(Calendar.DATE, -2);
        feiertage.add(x);

        // Ostermontag: Ostersonntag +1
        x = new GregorianCalendar(J, n - 1, p);
        x.add(Calendar.DATE, 1);
        feiertage.add(x);

        // Christi Himmelfahrt: Ostersonntag +39
        x = new GregorianCalendar(J, n - 1, p);
        x.add(Calendar.DATE, 39);
        feiertage.add(x);

        // Pfingstmontag: Ostersonntag +50
        x = new GregorianCalendar(J, n - 1, p);
        x.add(Calendar.DATE, 50);
        feiertage.add(x);

        // alle Feiertage außerhalb des Ostertermins:

        // Neujahr
        x = new GregorianCalendar(J, 0, 1);
        feiertage.add(x);

        // Tag der Arbeit
        x = new GregorianCalendar(J, 4, 1);
        feiertage.add(x);

        // Tag der dt. Wiedervereinigung
        x = new GregorianCalendar(J, 9, 3);
        feiertage.add(x);

        // Weihnachten
        x = new GregorianCalendar(J, 11, 25);
        feiertage.add(x);
        x = new GregorianCalendar(J, 11, 26);
        feiertage.add(x);

        // Neujahr des Folgejahres
        x = new GregorianCalendar(J + 1, 0, 1);
        feiertage.add(x);

        // Weihnachten des Vorjahres
        x = new GregorianCalendar((J - 1), 11, 25);
        feiertage.add(x);
        x = new GregorianCalendar((J - 1), 11, 26);
        feiertage.add(x);
    }
}
