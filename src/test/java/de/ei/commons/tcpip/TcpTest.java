/*
 * Tests IOHandler and ServerIOHandler over real local connections. The connect helper runs the
 * server side on a pool thread and the client side on the test thread. It closes the client before
 * waiting up to 60 seconds for the server's result, which lets the server see the end of the
 * stream. An exception on the server side reaches the test wrapped in an ExecutionException. Both
 * sides must issue matching reads and writes in the same order, or one side blocks until the
 * timeout.
 */
package de.ei.commons.tcpip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TcpTest
{
  /**
   * Cached pool shared by all tests; stopThreads interrupts whatever is still running after the
   * last test.
   */
  private static final ExecutorService THREADS = Executors.newCachedThreadPool();

  /** One side of a connection. */
  interface Side
  {
    Object run(IOHandler io) throws Exception;
  }

  @AfterAll
  static void stopThreads()
  {
    THREADS.shutdownNow();
  }

  /**
   * Connects a client to a server on a free port of 127.0.0.1 and runs both sides; returns the
   * server side's result.
   */
  private static Object connect(final Side serverSide, final Side clientSide) throws Exception
  {
    final int port;
    // Port 0 picks a free port, which is released at once so ServerConnection can bind it.
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    try (ServerConnection server = new ServerConnection("127.0.0.1", port))
    {
      Future<Object> result = THREADS.submit(() -> {
        try (IOHandler io = new IOHandler(server))
        {
          return serverSide.run(io);
        }
      });
      // Closing the client here is what ends the stream for a server side that is still reading.
      try (IOHandler io = new IOHandler(new ClientConnection("127.0.0.1", port)))
      {
        clientSide.run(io);
      }
      return result.get(60, TimeUnit.SECONDS);
    }
  }

  @Test
  void zeichenkettenBytesUndDatei(@TempDir Path dir) throws Exception
  {
    // Seed 1 gives the same 1,500,000 bytes on every run, so the target file can be compared byte
    // for byte.
    byte[] data = new byte[1_500_000];
    new Random(1).nextBytes(data);
    File source = dir.resolve("quelle.bin").toFile();
    File target = dir.resolve("ziel.bin").toFile();
    Files.write(source.toPath(), data);

    connect(io -> {
      // Umlauts and ß must survive writeString and readString unchanged.
      assertEquals("Grüße", io.readString());
      assertArrayEquals(new byte[] {1, 2, 3}, io.readFile(3));
      // The reader must be told the length; the bytes go to the target file, which is compared
      // with the source after connect returns.
      io.readFile(data.length, target);
      io.writeString("fertig");
      return null;
    }, io -> {
      io.writeString("Grüße");
      io.writeFile(new byte[] {1, 2, 3});
      io.writeFile(source);
      // The reply confirms that the server side got through all three reads before the client
      // closes.
      assertEquals("fertig", io.readString());
      return null;
    });
    assertArrayEquals(data, Files.readAllBytes(target.toPath()));
  }

  @Test
  void readStringZeilenendenUndStromende() throws Exception
  {
    connect(io -> {
      assertEquals("a", io.readString());
      assertEquals("b", io.readString());
      // CRLF and LF both end a line, and the second LF yields an empty string.
      assertEquals("", io.readString());
      // The Java literal holds a backslash and an n: writeString sends the newline as these two
      // characters and readString leaves them as they are, so the text stays on one line.
      assertEquals("x\\ny", io.readString());
      // Trailing text without a line end is still returned once the stream ends; the next read
      // then throws EOFException.
      assertEquals("c", io.readString());
      assertThrows(EOFException.class, io::readString);
      return null;
    }, io -> {
      io.writeFile("a\r\nb\n\n".getBytes(StandardCharsets.ISO_8859_1));
      io.writeString("x\ny");
      io.writeFile("c".getBytes(StandardCharsets.ISO_8859_1));
      return null;
    });
  }

  @Test
  void readFileGegenseiteSchliesstZuFrueh()
  {
    // The server expects 1000 bytes, but the client sends 300 and closes; Future.get wraps the
    // server's IOException.
    ExecutionException e = assertThrows(ExecutionException.class, () -> connect(io -> io.readFile(1000), io -> {
      io.writeFile(new byte[300]);
      return null;
    }));
    assertInstanceOf(IOException.class, e.getCause());
    assertTrue(e.getCause().getMessage().contains("(300 instead of 1000)"), e.getCause().getMessage());
  }

  @Test
  void zeilenprotokoll(@TempDir Path dir) throws Exception
  {
    File received = dir.resolve("empfangen.txt").toFile();
    File sent = dir.resolve("gesendet.txt").toFile();
    Files.writeString(sent.toPath(), "Antwort");

    connect(io -> {
      ServerIOHandler sio = new ServerIOHandler(io);
      sio.readFile(received);
      sio.writeFile(sent);
      // readReply is true after sendOK and false after sendNOK.
      assertTrue(sio.readReply());
      assertFalse(sio.readReply());
      // sendNOK with a list writes NOK, the code, the text and each list item, separated by tabs.
      assertEquals("NOK\t5\tkaputt\ta\tb", sio.readString());
      return null;
    }, io -> {
      ServerIOHandler client = new ServerIOHandler(io);
      // Announces a length of 5; the server answers OK before the client sends the bytes.
      client.writeString("5");
      assertEquals("OK", client.readString());
      client.writeFile("Hallo".getBytes(StandardCharsets.ISO_8859_1));
      // The server's writeFile announces the file as OK, a tab and its length of 7 before sending
      // the bytes.
      assertEquals("OK\t7", client.readString());
      assertEquals("Antwort", new String(client.readFile(7), StandardCharsets.ISO_8859_1));
      client.sendOK();
      client.sendNOK(4, "keine Datei");
      client.sendNOK(5, "kaputt", List.of("a", "b"));
      return null;
    });
    assertEquals("Hallo", Files.readString(received.toPath()));
  }

  @Test
  void lokaleAdresse() throws Exception
  {
    InetAddress local = InetAddress.getLocalHost();
    // getLocalIpAddress must agree with InetAddress.getLocalHost in both name and address.
    TcpMisc.IpNameAndAddress a = TcpMisc.getLocalIpAddress();

    assertEquals(local.getHostName(), a.getName());
    assertEquals(local.getHostAddress(), a.getAddress());
  }
}
