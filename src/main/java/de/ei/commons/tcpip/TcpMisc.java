package de.ei.commons.tcpip;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * TCP/IP Helferlein.
 *
 */
public final class TcpMisc 
{
  /**
   * Tupel mit IP-Adresse und Hostname.
   */
  public static class IpNameAndAddress 
  {
    private final String name;
    private final String address;

    /**
     * Konstruktor.
     * 
     * @param name Der Name.
     * @param address Die Adresse.
     */
    IpNameAndAddress(final String name, final String address)
    {
      this.name = name;
      this.address = address;
    }

    /**
     * Liefert die Adresse.
     * 
     * @return Die Adresse.
     */
    public String getAddress()
    {
      return this.address;
    }

    /**
     * Liefert den Namen.
     * 
     * @return Der Name.
     */
    public String getName()
    {
      return this.name;
    }
  }

  /**
   * Liefert die ueber InetAddress.getLocalHost() bestimmte (lokale) IP-Adresse dieses Rechners.
   * 
   * @return Ein Paar aus Computername und IP-Adresse; leere Werte, falls der lokale
   *         Rechner nicht aufgeloest werden konnte.
   */
  public static IpNameAndAddress getLocalIpAddress()
  {
    String name = "";
    String address = "";

    try
    {
      // If the local host cannot be resolved, both fields stay empty strings, never null.
      final InetAddress addr = InetAddress.getLocalHost();

      address = addr.getHostAddress();
      name = addr.getHostName();
    }
    catch (final UnknownHostException e)
    {
      // Ignorieren; es werden leere Werte geliefert.
    }

    return new IpNameAndAddress(name, address);
  }
}
