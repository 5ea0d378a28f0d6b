package de.ei.commons.tcpip;

import de.ei.commons.util.Properties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handhabt die serverseitigen Verbindungen zu einem Client.
 */
public final class ServerConnection implements AutoCloseable
{
  /**
   * Read once from the "ecommons" properties when the class loads. Timeouts are in seconds.
   * ClientConnection uses these as well, so creating one also loads this class.
   */
  final static int    readtimeout;
  final static int    conntimeout;
  final static int    backlog;

  private final static Logger logger = LoggerFactory.getLogger(ServerConnection.class);

  private final ServerSocket ssocket;
  private final ServerSocketChannel sschannel = ServerSocketChannel.open();

  /**
   * Konstruktor.
   * 
   * @param port Unter welchem Port auf eingehende Verbindungen gelauscht werden soll.
   * 
   * @throws IOException Falls irgendein IO Fehler auftritt.
   */
  public ServerConnection(final int port) throws IOException
  {
    // Port 0 lets the system pick a free port.
    this.ssocket = this.sschannel.socket();
    this.ssocket.bind(new InetSocketAddress(port), backlog);
    if (logger.isDebugEnabled())
    {
      logger.debug("ServerConnection: Listen on *:" + port);
    }
  }

  /**
   * Konstruktor.
   * 
   * @param ip Ueber welche IP-Adresse auf eingehende Verbindungen gelauscht werden soll.
   * @param port Unter welchem Port auf eingehende Verbindungen gelauscht werden soll.
   * 
   * @throws IOException Falls irgendein IO Fehler auftritt.
   */
  public ServerConnection(final String ip, final int port) throws IOException
  {
    this.ssocket = this.sschannel.socket();
    // The ip argument may also be a host name. InetAddress.getByName throws UnknownHostException
    // if it cannot be resolved.
    this.ssocket.bind(new InetSocketAddress(InetAddress.getByName(ip), port), backlog);
    if (logger.isDebugEnabled())
    {
      logger.debug("ServerConnection: Listen on " + ip + ":" + port);
    }
  }

  /**
   * Lauscht bis eine Verbindung komme.
   * 
   * @return Eine offene Verbindung.
   * 
   * @throws IOException Falls irgendein IO Fehler auftritt.
   */
  public Socket accept() throws IOException
  {
    if (logger.isTraceEnabled())
    {
      logger.trace("accept: wait for incoming connection");
    }
    final Socket s;
    s = this.ssocket.accept();
    // Every accepted socket gets the read timeout, so a silent client makes reads fail after
    // readtimeout seconds instead of blocking forever.
    s.setSoTimeout(1000 * readtimeout);
    if (logger.isTraceEnabled())
    {
      logger.trace("accept: call accepted.");
    }
    return s;
  }

  /**
   * Beendet den lauschenden Socket.
   */
  @Override
  public void close() throws IOException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("close");
    }
    this.ssocket.close();
  }

  // ----------------------------------------------------------------------------------
  // Statischer Teil
  // ----------------------------------------------------------------------------------
  static
  {
    final Properties prop;
    
    prop = Properties.getInstance("ecommons");
    
    // Defaults: 10 s to connect, 60 s per read, and a backlog of 10 pending connections.
    conntimeout = prop.getInt("tcpip.connect.timeout", 10);
    readtimeout = prop.getInt("tcpip.read.timeout", 60);
    backlog = prop.getInt("tcpip.backlog", 10);
  }
}
