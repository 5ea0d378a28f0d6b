/*
 * Tests BigBrother messages against a local receiver that collects, per connection, every line
 * read until the sender closes. The start method picks a free port and runs the receiver on a
 * daemon thread. Each test sends messages and then takes the collected texts from a shared queue
 * in arrival order, so the order of status and page texts is part of what is checked.
 */
package de.ei.commons.bb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ei.commons.bb.BigBrotherMessage.Color;
import de.ei.commons.tcpip.IOHandler;
import de.ei.commons.tcpip.ServerConnection;

import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BigBrotherTest
{
  /**
   * Filled by the receiver thread with one entry per connection, each line followed by '\n', and
   * drained by next().
   */
  private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
  private ServerConnection server;
  private int port;

  /**
   * Big Brother server on a free port of 127.0.0.1: each connection is read to its end.
   */
  @BeforeEach
  void startServer() throws IOException
  {
    // Binding to port 0 lets the system choose a free port; the socket is closed at once so
    // ServerConnection can bind that port.
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    server = new ServerConnection("127.0.0.1", port);
    Thread t = new Thread(() -> {
      while (true)
      {
        // Each loop pass handles one connection; EOFException marks the sender's close and
        // completes one message text.
        try (IOHandler io = new IOHandler(server))
        {
          StringBuilder text = new StringBuilder();
          try
          {
            while (true)
            {
              text.append(io.readString()).append('\n');
            }
          }
          catch (EOFException e)
          {
            received.add(text.toString());
          }
        }
        catch (IOException e)
        {
          // An IOException, such as the one after stopServer closes the server, ends the thread.
          return;
        }
      }
    });
    // Daemon, so a receiver still waiting for a connection does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  @AfterEach
  void stopServer() throws IOException
  {
    server.close();
  }

  private String next() throws InterruptedException
  {
    // Waits up to 30 seconds, so a missing message fails the test instead of hanging it.
    String s = received.poll(30, TimeUnit.SECONDS);
    assertNotNull(s, "no message arrived");
    return s;
  }

  @Test
  void gelbNurStatusRotAuchPage() throws Exception
  {
    BigBrotherMessage m = new BigBrother("127.0.0.1", port).createMessage();
    m.setMachine("CCIC");
    m.setFunction("T004");
    // The first text goes into the status message and the second into the page, as the endsWith
    // checks and the page pattern below show.
    m.setText("<b>Anzeige</b>", "Mail");
    m.setColor(Color.yellow);
    m.send();
    m.setColor(Color.red);
    m.send();

    String status1 = next();
    assertTrue(status1.startsWith("status CCIC.T004 yellow "), status1);
    assertTrue(status1.endsWith("\n\n<b>Anzeige</b>\n"), status1);
    String status2 = next();
    assertTrue(status2.startsWith("status CCIC.T004 red "), status2);
    assertTrue(status2.endsWith("\n\n<b>Anzeige</b>\n"), status2);
    // Only red produces a page, and it arrives after the red status.
    String page = next();
    assertTrue(page.matches("page +CCIC\\.T004 red [^\n]+\n\nMail\n"), page);
  }

  @Test
  void pageNurAbPageLevel() throws Exception
  {
    BigBrother bb = new BigBrother("127.0.0.1", port);
    List<String> expected = new ArrayList<>();

    for (Color level : Color.values())
    {
      bb.setPageLevel(level);
      for (Color color : Color.values())
      {
        BigBrotherMessage m = bb.createMessage();
        m.setColor(color);
        m.send();
        expected.add("status " + color);
        // A page is expected for each color at or above the page level by ordinal, always after
        // its status.
        if (color.ordinal() >= level.ordinal())
        {
          expected.add("page " + color);
        }
      }
    }
    for (String e : expected)
    {
      // Splitting on runs of spaces lets the page line, which may have several spaces after
      // "page", still yield the color as the third word.
      String[] words = next().split(" +");
      assertEquals(e, words[0] + " " + words[2]);
    }
  }
}
