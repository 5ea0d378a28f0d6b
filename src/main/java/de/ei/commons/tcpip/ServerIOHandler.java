package de.ei.commons.tcpip;

import de.ei.commons.exception.BaseException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bearbeitung der ein-/ausgehenden Daten
 * in einer Server Umgebung.
 */
public class ServerIOHandler {
    /**
     * A line protocol on top of IOHandler. Every reply is one LF-terminated line, "OK" or "NOK",
     * with optional tab-separated fields.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(ServerIOHandler.class);
    public static final String OK      = "OK";
    public static final String NOK     = "NOK";

    private final IOHandler    ioh;

    /**
     * Konstruktor für den Server.
     * 
     * @param ioh Übernimmt den IO-Handler.
     */
    public ServerIOHandler(final IOHandler ioh) {
        this.ioh = ioh;
    }

    /**
     * Schließt den IOHandler
     */
    public void close() {
        this.ioh.close();
    }

    /**
     * Liest ein Byte Array von einem Socket.
     * 
     * @param fillen
     *            Wie viele Bytes gelesen werden sollen.
     * 
     * @return Ein Byte Array.
     * 
     * @throws IllegalArgumentException
     *             Falls fillen kleiner 0 ist.
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public byte[] readFile(final int fillen) throws IOException {
        return this.ioh.readFile(fillen);
    }

    /**
     * Liest eine Zeichenkette.
     * 
     * Ungültige Zeichen werden nicht gemeldet.
     * 
     * @return Die gelesene Zeichenkette.
     * 
     * @throws EOFException
     *             Falls das Ende des Streams erreicht wurde.
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public String readString() throws EOFException, IOException {
        return this.ioh.readString();
    }

    /**
     * Liest ein File von einem Socket.
     * 
     * Schreibt dieses ins Zielfile.
     * 
     * @throws IllegalArgumentException
     *             Falls der Parameter kleiner 0 ist.
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     * @throws BaseException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void readFile(final File file) throws IOException, BaseException {
        final long len;

        // Receiving side: the peer sends the length as a decimal line, gets "OK", and then sends
        // exactly that many raw bytes. A non-numeric line throws NumberFormatException. A negative
        // length throws IllegalArgumentException after "OK" was already sent.
        len = Long.parseLong(this.readString());

        this.sendOK();

        this.ioh.readFile(len, file);
    }

    /**
     * Schreibt ein Datei über den Socket.
     * 
     * @param file
     *            Die zu schreibende Datei.
     * 
     * @throws IOException
     *             Wenn ein I/O-Fehler vorliegt.
     * @throws BaseException
     *             Wenn ein Fehler bei der Verarbeitung vorliegt.
     */
    public void writeFile(final File file) throws IOException, BaseException {
        // Sending side of the same exchange: "OK\t<length>" precedes the raw bytes. No
        // acknowledgment from the peer is awaited.
        this.sendOK(Long.toString(file.length()));
        this.ioh.writeFile(file);
    }

    /**
     * Schreibt ein Byte Array auf einen Socket.
     * 
     * @param bb
     *            Das Byte Array.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void writeFile(final byte[] bb) throws IOException {
        this.ioh.writeFile(bb);
    }

    /**
     * Schreibt ein Byte Array auf einen Socket.
     * 
     * @param bb
     *            Das Byte Array.
     * @param off
     *            Offset ab wann die Bytes geschrieben werden sollen.
     * @param length
     *            Wie viele Bytes geschrieben werden sollen.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void writeFile(final byte[] bb, final int off, final int length) throws IOException {
        this.ioh.writeFile(bb, off, length);
    }

    /**
     * Schreibt eine Zeichenkette auf einen Socket.
     * 
     * @param s
     *            Die zu schreibende Zeichenkette.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void writeString(final String s) throws IOException {
        this.ioh.writeString(s);
    }

    /**
     * Liest das Ergebnis der Client Verarbeitung.
     * 
     * @return 'true', wenn die Verarbeitung ohne Fehler ausgeführt wurde.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public boolean readReply() throws IOException {
        final String msg;
        final boolean res;

        msg = this.ioh.readString();
        // startsWith also accepts "OK\t..." lines carrying a parameter. Any other line, including
        // malformed ones, counts as failure.
        if (msg.startsWith(OK)) {
            res = true;
        }
        else {
            res = false;
            // Only a line with exactly three fields is logged. A reply from the list variant of
            // sendNOK with extra fields splits into more parts and is not logged.
            final String[] split = msg.split("\t");
            if (split.length == 3) {
                LOGGER.debug("Client has reported an error (RC = '" + split[1] + "', MSG = '" + split[2] + "').");
            }
            // If not; error has been received (e.g. protocol error)
        }
        return res;
    }

    /**
     * Schickt eine "NOK" Meldung an den Client.
     * 
     * WICHTIG: Verbindung N I C H T schliessen!
     * 
     * @param errno
     *            Der Fehlercode.
     * @param rcmsg
     *            Die Fehlermeldung.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void sendNOK(final int errno, final String rcmsg) throws IOException {
        // For example, errno 4 and "no file" give the line "NOK\t4\tno file". A newline in rcmsg
        // is escaped by writeString.
        this.ioh.writeString(NOK + '\t' + errno + '\t' + rcmsg);
    }

    /**
     * Schickt eine "NOK" Meldung an den Client.
     * 
     * WICHTIG: Verbindung N I C H T schliessen!
     * 
     * @param errno
     *            Der Fehlercode.
     * @param rcmsg
     *            Die Fehlermeldung.
     * @param additionalParameters
     *            Zusätzliche Parameter.
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void sendNOK(final int errno, final String rcmsg, final List<String> additionalParameters)
            throws IOException {
        // A null or empty list adds nothing, so the line equals the two-argument form. For
        // example, ["a", "b"] appends "\ta\tb".
        final String additionalParamsStr = Optional.ofNullable(additionalParameters)
              .filter(params -> !params.isEmpty())
              .map(params -> '\t' + String.join("\t", params))
              .orElse("");
        this.ioh.writeString(NOK + '\t' + errno + '\t' + rcmsg + additionalParamsStr);
    }

    /**
     * Schickt eine "OK" Meldung.
     * 
     * WICHTIG: Verbindung N I C H T schliessen!
     * 
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void sendOK() throws IOException {
        this.ioh.writeString(OK);
    }

    /**
     * Schickt eine "OK" Meldung an den Client mit einem zusätzlichen
     * Übertragungswert.
     * 
     * @param param
     *            Der Übertragungswert.
     * @throws IOException
     *             Falls irgendein I/O Fehler auftritt.
     */
    public void sendOK(final String param) throws IOException {
        // For example, "1024" gives "OK\t1024", and null gives "OK\tnull".
        this.ioh.writeString(OK + '\t' + param);
    }

    /**
     * Liefert die Socketadresse des Clients.
     * 
     * @return IP-Adresse des Clients
     */
    public String getRemoteAddress() {
        return this.ioh.getRemoteAddress();
    }

    /**
     * Liefert die Socketadresse des Clients.
     * 
     * @return Port des Clients
     */
    public int getRemotePort() {
        return this.ioh.getRemotePort();
    }
}
