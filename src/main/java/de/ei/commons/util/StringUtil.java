package de.ei.commons.util;

/**
 * Hilfsfunktionen fuer Zeichenketten.
 *
 */
public final class StringUtil {

    /**
     * Privat, es gibt nur statische Methoden.
     */
    private StringUtil() {
    }

    /**
     * Prueft, ob eine Zeichenkette leer ist.
     *
     * @param s die Zeichenkette
     * @return true fuer null und ""
     */
    public static boolean isEmpty(final String s) {
        return (s == null) || s.isEmpty();
    }

    /**
     * Konvertiert zwei Hex-Zeichen zu einem Byte-Wert.
     *
     * @param high Hex-Zeichen der oberen 4 Bit
     * @param low Hex-Zeichen der unteren 4 Bit
     * @return der Wert 0..255
     */
    public static int hexToByte(final char high, final char low) {
        return (Character.digit(high, 16) << 4) | Character.digit(low, 16);
    }
}
