package de.ei.commons.bb;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Big Brother Meldungen absenden.
 */
public class BigBrother
{
  /**
   * Defaults for the no-argument constructor. They are the local host, port 1984, and red as page
   * level, so only red messages are also paged.
   */
  private String       bbhost    = "localhost";
  private int          bbport    = 1984;
  private BigBrotherMessage.Color pagelevel = BigBrotherMessage.Color.red;

  /**
   * Einfacher Test.
   * 
   * @param args Kommandozeilenparameter
   * 
   * @throws UnknownHostException Falls der Rechnername nicht aufgeloest werden konnte.
   * @throws IOException Falls ein I/O Fehler auftritt.
   */
  public static void main(String[] args) throws UnknownHostException, IOException
  {
    // Manual test that sends two messages to the host in args[0] (default "bbhost.example").
    BigBrother bb1 = new BigBrother(args.length > 0 ? args[0] : "bbhost.example", 1984);

    BigBrotherMessage m1 = bb1.createMessage();

    m1.setMachine("CCIC");
    m1.setFunction("T004");
    m1.setText("text text");
    m1.setColor(BigBrotherMessage.Color.yellow);
    m1.send();

    String text1 = "<h1>Überschrift</h1><p>blabla tralala text</p>" +
                   "<table cellspacing=1 cellpadding=4 border=1>" +
                   "<tr><th>eins</th><th>zwei</th></tr>" +
                   "<tr><td>bla</td><td>blubb</td></tr>" +
                   "</table>" +
                   "<p>blabla tralala noch mehr text</p>";

    String text2 = "Ueberschrift\n\nblabla tralala text\n\n" +
                   "eins\tzwei\nbla\tblubb\n\nblabla tralala noch mehr text";

    // The same message object is reused. Machine, function, text and color are overwritten before
    // the second send.
    m1.setMachine("CCVC");
    m1.setFunction("T005");
    // HTML for the status display, and plain text with tabs and newlines for the mail.
    m1.setText(text1, text2);
    m1.setColor(BigBrotherMessage.Color.red);
    m1.send();
  }

  /**
   * Konstruktor.
   */
  public BigBrother()
  {
  }

  /**
   * Konstruktor.
   * 
   * @param bbhost Der Name des Big Brother Hosts.
   */
  public BigBrother(String bbhost)
  {
    this.bbhost = bbhost;
  }

  /**
   * Konstruktor.
   * 
   * @param bbhost Der Name des Big Brother Hosts.
   * @param bbport Die Portnummer, auf der Big Brother lauscht.
   */
  public BigBrother(String bbhost, int bbport)
  {
    this.bbhost = bbhost;
    this.bbport = bbport;
  }

  /**
   * Setzt den zu benutzenden Alarmlevel fuer diese Klasse. Meldungen werden versandt,
   * falls der Level dieser Meldung mindestens so hoch ist wie der PageLevel. Die Level
   * sind die Werte von {@link BigBrotherMessage.Color}.
   * 
   * @param level Der gewuenschte Big Brother Alarmlevel.
   */
  public void setPageLevel(BigBrotherMessage.Color level)
  {
    pagelevel = level;
  }

  /**
   * Erzeuge eine Big Brother Meldung.
   * 
   * @return Die Big Brother Meldung.
   */
  public BigBrotherMessage createMessage()
  {
    // Each message takes the current host, port and page level. A later setPageLevel does not
    // affect messages already created.
    return new BigBrotherMessage(bbhost, bbport, pagelevel);
  }
}
