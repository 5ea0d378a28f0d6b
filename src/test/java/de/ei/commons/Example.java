/*
 * Prints the library version, shows a password encrypted and decrypted again, and counts the
 * working days of a Monday-to-Friday week from 2024-03-25 to 2024-04-08, a span that includes Good
 * Friday and Easter Monday.
 */
package de.ei.commons;

import de.ei.commons.util.Kalender;
import de.ei.commons.util.PasswordCrypt;

import java.sql.Date;

/**
 * Beispiel: Version, Passwort ver- und entschluesseln, Arbeitstage zaehlen.
 */
public class Example
{
  public static void main(String[] args)
  {
    System.out.println(Version.getVersion());

    String crypted = PasswordCrypt.crypt("Geheimnis");
    System.out.println("Geheimnis -> " + crypted + " -> " + PasswordCrypt.decrypt(crypted));

    Date from = Date.valueOf("2024-03-25");
    Date to = Date.valueOf("2024-04-08");
    Kalender kalender = new Kalender(Kalender.ArbeitsWoche.MO_BIS_FR, from);
    System.out.println("Arbeitstage von " + from + " bis " + to + ": " + kalender.diff(from, to));
  }
}
