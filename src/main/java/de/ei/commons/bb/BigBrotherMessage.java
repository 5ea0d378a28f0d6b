package de.ei.commons.bb;

import de.ei.commons.tcpip.ClientConnection;
import de.ei.commons.tcpip.IOHandler;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * One Big Brother message. Each send opens its own TCP connection per command: always one "status"
 * line, and a "page" line only when the color reaches the page level.
 */
public class BigBrotherMessage
{
  private final String      bbhost;
  private final int         bbport;
  private Color       pagelevel = Color.red;
  private Color       color     = Color.red;
  private String      machine;
  private String      function;
  private String      textDisplay = null;
  private String      textMail    = null;

  /**
   * Protected. Instances come from BigBrother.createMessage, which supplies host, port and page
   * level.
   */
  protected BigBrotherMessage(String bbhost, int bbport, Color pagelevel)
  {
    this.bbhost = bbhost;
    this.bbport = bbport;
    this.pagelevel = pagelevel;
  }

  public String getBbhost()
  {
    return this.bbhost;
  }

  public int getBbport()
  {
    return this.bbport;
  }

  /**
   * Setzt die Farbe dieser Meldung.
   * 
   * @param color Die gewuenschte Farbe.
   */
  public void setColor(Color color)
  {
    this.color = color;
  }

  /**
   * Setzt die Maschinenkennung.
   * 
   * @param machine Die Maschinenkennung.
   */
  public void setMachine(String machine)
  {
    this.machine = machine;
  }

  /**
   * Setzt die Funktionskennung.
   * 
   * @param function Die Funktionskennung.
   */
  public void setFunction(String function)
  {
    this.function = function;
  }
  
  /**
   * Setzt einen Meldungstext. Es muss der Text angegeben werden, der im Big Brother
   * angezeigt werden soll, und der Text, der in einem Mail verschickt werden
   * soll.
   * 
   * @param textDisplay Der Anzeigetext.
   * @param textMail Der Mailtext.
   */
  public void setText(String textDisplay, String textMail)
  {
    this.textDisplay = textDisplay;
    this.textMail = textMail;
  }

  /**
   * Setzt einen Meldungstext. Der Text wird im Big Brother und in E-Mails
   * uebernommen.
   * 
   * @param text Der Text.
   */
   public void setText(String text)
  {
    this.textDisplay = text;
    this.textMail = text;
  }

  /**
   * Sendet eine Big Brother Meldung ab.
   * 
   * @throws UnknownHostException Falls der Rechnername nicht aufgeloest werden konnte.
   * @throws IOException Falls ein Fehler auftritt.
   */
  public void send() throws UnknownHostException, IOException
  {
    // Header such as "CCIC.T004 yellow <Date.toString()>". An unset machine or function appears as
    // the text "null".
    String baseMessageline = this.machine + "." + this.function + " " + this.color +
                             " " + new Date();
    String messagelineDisplay = baseMessageline;
    String messagelineMail = baseMessageline;

    // The texts are optional. Without them only the header line is sent.
    if (this.textDisplay != null)
    {
      messagelineDisplay += "\n\n" + this.textDisplay;
    }
    if (this.textMail != null)
    {
      messagelineMail += "\n\n" + this.textMail;
    }

    // Die Meldung wird immer angezeigt.
    this.sendMessage("status", messagelineDisplay);

    // Nun wird geschaut, ob eine E-Mail versandt werden soll.
    // Dazu werden einfach nur die gegebenen Spezialfaelle
    // ueberprueft, um den Algorithmus nachvollziehbar zu halten.
    if (this.pagelevel == Color.red)
    {
      if (this.color == Color.yellow)
      {
        return;
      }
      if (this.color == Color.green)
      {
        return;
      }
    }
    // Together with the red checks above, paging is skipped only when the color is below the page
    // level. A green page level pages every color.
    if (this.pagelevel == Color.yellow)
    {
      if (this.color == Color.green)
      {
        return;
      }
    }

    // Eine E-Mail ist zumindest eine Ueberlegung wert:
    this.sendMessage("page  ", messagelineMail);
  }

  /**
   * Each call opens and closes its own connection. The line is encoded as ISO-8859-1.
   */
  private void sendMessage(String command, String messageline)
                                                              throws UnknownHostException,
                                                              IOException
  {
    try (IOHandler io = new IOHandler(new ClientConnection(this.bbhost, this.bbport)))
    {
      io.writeFile(
                   (command + " " + messageline)
                        .getBytes("ISO-8859-1"));
    }
  }

  /**
   * Farbe des Status.
   */
  public static enum Color
  {
    green,
    yellow,
    red
  }
}
