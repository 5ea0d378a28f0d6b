/*
 * Wraps a stream and lets at most endpos bytes through, counting the consumed bytes in pos; a
 * length of -1 removes the limit. read, skip and available work from the remaining count endpos -
 * pos. Once that count reaches zero, read and skip return -1 without calling the underlying
 * stream. Marking is not supported.
 */
package de.ei.commons.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LimitedInputStream liest n Bytes von einem Inputstream.
 *
 */
public final class LimitedInputStream extends FilterInputStream {

    /**
     * aktuelle Leseposition.
     */
    private long pos = 0;
    /**
     * Endposition im Zeichenstrom.
     */
    private final long endpos;

    /**
     * Konstruktor.
     *
     * @param in zugrunde liegender Eingabestrom
     * @param length maximale Anzahl zu lesender Bytes (-1: unbegrenzt)
     */
    public LimitedInputStream(final InputStream in, final long length) {
        super(in);
        endpos = length;
    }

    @Override
    public int available() {
        // Reports the bytes left under the limit, capped at Integer.MAX_VALUE, not what the
        // underlying stream holds; an unlimited stream reports 0.
        final int res;

        if (endpos == -1) {
            res = 0;
        } else {
            if ((endpos - pos) > Integer.MAX_VALUE) {
                res = Integer.MAX_VALUE;
            } else {
                res = (int) (endpos - pos);
            }
        }

        return res;
    }

    @Override
    public synchronized void mark(final int n) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        int readChar = -1;

        // Returns -1 at the limit without reading; pos advances only when a byte was actually
        // delivered.
        if ((endpos == -1) || (pos < endpos)) {
            readChar = in.read();

            if (readChar >= 0) {
                ++pos;
            }
        }

        return readChar;
    }

    /**
     * Read from the input stream into the specified user-buffer.
     *
     * @param buf User-buffer to which data to be read
     * @return Number of characters read in the read operation
     */
    @Override
    public int read(final byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) throws IOException {
        int readlen = -1;

        if (endpos == -1) {
            // Without a limit, bytes are copied one at a time until len bytes or end of stream;
            // readlen stays -1 when nothing was read.
            int cur = off;
            int read;

            while ((cur < off + len) && ((read = in.read()) != -1)) {
                buf[cur++] = (byte) read;
            }

            if (cur != off) {
                readlen = cur - off;
            }

            pos += readlen;
        } else {
            if (pos < endpos) {
                // The request is clipped to the remaining bytes: with endpos 10, pos 8 and len 5,
                // at most 2 bytes are read.
                if (len > available()) {
                    readlen = in.read(buf, off, available());
                } else {
                    readlen = in.read(buf, off, len);
                }

                if (readlen > 0) {
                    pos += readlen;
                }
            }
        }

        return readlen;
    }

    /**
     * Not supported.
     * @throws IOException immer
     */
    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("reset not supported");
    }

    @Override
    public long skip(final long n) throws IOException {
        // Like read, the skip count is clipped to the bytes left, and -1 is returned once the
        // limit is reached.
        long skipLen = -1;

        if (endpos == -1) {
            skipLen = in.skip(n);
            pos += skipLen;
        } else {
            if (pos < endpos) {
                if (n > available()) {
                    skipLen = in.skip(available());
                } else {
                    skipLen = in.skip(n);
                }

                if (skipLen > 0) {
                    pos += skipLen;
                }
            }
        }

        return skipLen;
    }
}
