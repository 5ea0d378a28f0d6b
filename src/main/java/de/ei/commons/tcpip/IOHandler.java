package de.ei.commons.tcpip;

import de.ei.commons.exception.BaseException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bearbeitung der ein-/ausgehenden Daten
 */
public final class IOHandler implements AutoCloseable
{
  /**
   * Line terminators used by readString and writeString.
   */
  static final byte CR = 13;
  static final byte LF = 10;

  private final static Logger logger = LoggerFactory.getLogger(IOHandler.class);

  private final Socket sock;
  private final InputStream in;
  private final OutputStream out;

  /**
   * Konstruktor fuer den Server.
   * Wartet auf eine eingehende Verbindung und
   * erzeugt da ein Socket.
   * 
   * @param conn Der Server, der IO ausführen soll.
   * 
   * @throws IOException Bei IO Fehler
   */
  public IOHandler(final ServerConnection conn) throws IOException
  {
    if(logger.isDebugEnabled())
    {
      logger.debug("IOHandler: server version: wait for incoming connection");
    }
    // Blocks until a client connects. ServerConnection.accept has already set the read timeout on
    // the socket.
    this.sock = conn.accept();
    this.in = this.sock.getInputStream();
    this.out = this.sock.getOutputStream();
    if(logger.isDebugEnabled())
    {
      logger.debug("IOHandler: server version: accept incoming call.");
    }
  }

  /**
   * Konstruktor fuer einen Client.
   * Erzeugt eine IO Instanz auf dem Socket.
   * 
   * @param conn Der Socket, der IO abwickeln soll.
   * 
   * @throws IOException - Verbindungsfehler zum Server
   */
  public IOHandler(final Socket conn) throws IOException
  {
    // This handler takes over the socket: close() closes it.
    this.sock = conn;
    this.in = this.sock.getInputStream();
    this.out = this.sock.getOutputStream();
    if(logger.isDebugEnabled())
    {
      logger.debug("IOHandler: client version created.");
    }
  }
    
  // ----------------------------------------------------------------------------------
  // Öffentliche Methoden
  // ----------------------------------------------------------------------------------
    
  /**
   * Beendet die Verbindung.
   */
  @Override
  public void close()
  {
    if(logger.isDebugEnabled())
    {
      logger.debug("close");
    }
    if(this.sock == null)
    {
      return;
    }
    
    // Close errors are dropped, so close() declares no checked exception and fits
    // try-with-resources without a catch.
    try
    {
      this.sock.close();
    }
    catch (final IOException e)
    {
      // Ignorieren
    }
  }
    
  /**
   * Liefert die Socketadresse des Servers.
   * 
   * @return Die lokale Netzwerkadresse, an die sich der Socket gebunden hat.
   */
  public String getLocalAddress()
  {
    final InetAddress address = this.sock.getLocalAddress();
    
    if(address == null)
    {
      return "";
    }
    return address.getHostAddress();
  }
    
  /**
   * Liefert die Socketadresse des Servers.
   * 
   * @return Die Portnummer des lokalen Ports, an den sich der Socket gebunden hat.
   */
  public int getLocalPort()
  {
    return this.sock.getLocalPort();
  }
    
  /**
   * Liefert die Socketadresse des Clients.
   * 
   * @return IP-Adresse des Clients
   */
  public String getRemoteAddress()
  {
    final InetAddress address = this.sock.getInetAddress();
    
    if(address == null)
    {
      return "";
    }
    return address.getHostAddress();
  }
  
  /**
   * Liefert die Socketadresse des Clients.
   * 
   * @return Port des Clients
   */
  public int getRemotePort()
  {
    return this.sock.getPort();
  }

  /**
   * Liest ein Byte Array von einem Socket.
   * 
   * @param fileLen Wie viele Bytes gelesen werden sollen.
   * 
   * @return Ein Byte Array.
   * 
   * @throws IllegalArgumentException Falls fillen kleiner 0 ist.
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   */
  public byte[] readFile(final int fileLen) throws IOException
  {
    if (fileLen < 0)
    {
      throw new IllegalArgumentException("fillen shall not be less then 0.");
    }

    final byte[] bb;
    try
    {
      // An allocation that cannot be satisfied is reported as IOException instead of an Error.
      bb = new byte[fileLen];
    }
    catch (final OutOfMemoryError e)
    {
      throw new IOException("OutOfMemoryError", e);
    }

    if (fileLen == 0)
    {
      return bb;
    }

    int count;
    int len;

    count = 0;
    // A read may return fewer bytes than requested, so the loop continues until fileLen bytes
    // arrive or the stream ends. A read timeout surfaces as SocketTimeoutException.
    while ((len = this.in.read(bb, count, fileLen - count)) != -1)
    {
      count += len;
      if (count >= fileLen)
      {
        break;
      }
    }
    // The stream ended early. For example, 300 of 1000 bytes gives "(300 instead of 1000)".
    if (count != fileLen)
    {
      throw new IOException("Can't read expected number of bytes (" + count +
                            " instead of " + fileLen + ").");
    }
    
    if(logger.isTraceEnabled())
    {
      logger.trace("readFile: read " + fileLen + " bytes.");
    }
    return bb;
  }

  /**
   * Liest ein File von einem Socket.
   * 
   * @param fileLen Wie viele Bytes gelesen werden sollen.
   * @param file Das File in welches geschrieben werden soll.
   * 
   * @throws IllegalArgumentException Falls fillen kleiner 0 ist.
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   * @throws BaseException Falls irgendein I/O Fehler auftritt.
   */
  public void readFile(final long fileLen, final File file) throws IOException, BaseException
  {
    if (fileLen < 0)
    {
      throw new IllegalArgumentException("fillen shall not be less then 0.");
    }

    final FileOutputStream stream;
    // Reads in 1 MiB chunks, so no array larger than 1048576 bytes is needed. For example, 2500000
    // bytes arrive as 1048576, 1048576 and 402848.
    final int BUF_LEN = 1048576;
    long len;

    try
    {
      stream = new FileOutputStream(file);
    }
    catch (final FileNotFoundException e)
    {
      throw new BaseException("Error opening file.", e);
    }

    len = fileLen;
    try
    {
      while (len > 0)
      {
        final byte[] buf;

        if (len > BUF_LEN)
        {
          buf = this.readFile(BUF_LEN);
          len -= BUF_LEN;
        }
        else
        {
          // The cast cannot overflow, because len is at most BUF_LEN here.
          buf = this.readFile((int) len);
          len = 0;
        }
        
        try
        {
          stream.write(buf);
        }
        catch (final IOException e)
        {
          throw new BaseException("Error writing file.", e);
        }
      }
    }
    finally
    {
      // The file is closed on every path, including read and write errors.
      try
      {
        stream.close();
      }
      catch (final IOException e)
      {
        throw new BaseException("Error closing file.", e);
      }
    }

    if(logger.isTraceEnabled())
    {
      logger.trace("readFile: read " + fileLen + " bytes.");
    }
  }

  /**
   * Liest eine Zeichenkette.
   * 
   * Ungültige Zeichen werden nicht gemeldet.
   * 
   * @return Die gelesene Zeichenkette.
   * 
   * @throws EOFException Falls das Ende des Streams erreicht wurde.
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   */
  public String readString() throws EOFException, IOException
  {
    StringBuffer s;
    int b;

    s = new StringBuffer();

    // Each byte maps to the char of the same value, i.e. Latin-1, matching writeString. A CR is
    // dropped wherever it occurs.
    while ((b = this.in.read()) != -1)
    {
      if (b == CR)
      {
        // CR wird ignoriert, LF beendet die Zeile.
        continue;
      }
      if (b == LF)
      {
        break;
      }
      s.append((char) b);
    }

    // End of stream before any byte is an error. A last line without LF is still returned, and an
    // empty line yields "".
    if ((b == -1) && (s.length() == 0))
    {
      throw new EOFException("Socket closed or connection reset.");
    }
    
    if(logger.isTraceEnabled())
    {
      logger.trace("readString: '" + s + '\'');
    }
    return s.toString();
  }

  /**
   * Schreibt ein Byte Array auf einen Socket.
   * 
   * @param bb Das Byte Array.
   * 
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   */
  public void writeFile(final byte[] bb) throws IOException
  {
    this.out.write(bb);    
    if(logger.isTraceEnabled())
    {
      logger.trace("writeFile: write " + bb.length + " bytes.");
    }
  }

  /**
   * Schreibt ein Byte Array auf einen Socket.
   * 
   * @param bb Das Byte Array.
   * @param off Offset ab wann die Bytes geschrieben werden sollen.
   * @param length Wie viele Bytes geschrieben werden sollen.
   * 
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   */
  public void writeFile(final byte[] bb, final int off, final int length) throws IOException
  {
    this.out.write(bb, off, length);
    if(logger.isTraceEnabled())
    {
      logger.trace("writeFile: write " + length + " bytes.");
    }
  }

  /**
   * Schreibt ein File auf einen Socket.
   * 
   * @param file Das File.
   * 
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   * @throws BaseException Bei Fehlern beim Oeffnen oder Lesen der Datei.
   */
  public void writeFile(final File file) throws IOException, BaseException
  {
    try (final FileInputStream stream = new FileInputStream(file))
    {
      final int BUF_LEN = 1048576;
      final byte[] buf;
      long len;

      buf = new byte[BUF_LEN];

      // The length is taken once. If the file shrinks, the mismatch check below throws. If it
      // grows, only this many bytes are sent.
      len = file.length();

      while (len > 0)
      {
        final int read;

        try
        {
          // Never requests more than the remaining length, so the output does not exceed the
          // announced size.
          if (len > BUF_LEN)
          {
            read = stream.read(buf);
          }
          else
          {
            read = stream.read(buf, 0, (int) len);
          }
        }
        catch (final IOException e)
        {
          throw new BaseException("Error reading file.", e);
        }
        if (read > 0)
        {
          this.writeFile(buf, 0, read);
          len -= read;
        }
        if (read == -1)
        {
          // end of stream
          break;
        }
      }
      if (len != 0)
      {
        throw new BaseException("Size mismatch: file size is greater then read size.");
      }
    }
    catch (final FileNotFoundException e)
    {
      throw new BaseException("Error opening file.", e);
    }
  }

  /**
   * Schreibt eine Zeichenkette auf einen Socket.
   * 
   * @param s Die zu schreibende Zeichenkette.
   * 
   * @throws IOException Falls irgendein I/O Fehler auftritt.
   */
  public void writeString(final String s) throws IOException
  {
    String str = s;
    
    // null goes out as the literal text "null".
    if (str == null)
    {
      str = "null";
    }
    
    // Newlines are escaped as backslash-n so the text stays one line for readString. For example,
    // "a\nb" is sent as a, backslash, n, b, LF. readString does not undo this.
    this.out.write(str.replace("\n", "\\n")
                      .getBytes("ISO-8859-1"));
    this.out.write(LF);
    
    if(logger.isTraceEnabled())
    {
      logger.trace("writeString: '" + s + '\'');
    }
  }
}
