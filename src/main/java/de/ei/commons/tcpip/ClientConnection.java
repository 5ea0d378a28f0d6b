package de.ei.commons.tcpip;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Being a Socket, it can be handed directly to IOHandler, whose close then closes it.
 */
public final class ClientConnection extends Socket 
{
  private static final Logger logger = LoggerFactory.getLogger(ClientConnection.class);

  /**
   * Stellt eine Clientseitige Verbindung zu einem Host her.
   * 
   * @param host Der Hostname.
   * @param port Der Port.
   * 
   * @throws UnknownHostException Falls der Rechner nicht aufgeloest werden konnte.
   * @throws IOException Falls irgendein IO Fehler auftritt.
   */
  public ClientConnection(final String host, final int port)
                                                            throws UnknownHostException,
                                                            IOException
  {
    // Timeouts are configured in seconds in ServerConnection. With the defaults, 10 gives 10000 ms
    // to connect and 60 gives 60000 ms per blocking read.
    this.connect(new InetSocketAddress(host, port), 
                 1000 * ServerConnection.conntimeout);
    this.setSoTimeout(1000 * ServerConnection.readtimeout);
    if(logger.isDebugEnabled())
    {
      logger.debug("ClientConnection: Open connection to " + 
                   host + ":" + port +".");
    }
  }

  @Override
  public synchronized void close() throws IOException
  {
    if(logger.isDebugEnabled())
    {
      logger.debug("close");
    }
    super.close();
  }
}
