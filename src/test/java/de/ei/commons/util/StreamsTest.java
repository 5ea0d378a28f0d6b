/*
 * Tests LimitedInputStream's byte limit and UnicodeBomReader's detection of byte order marks.
 * probe runs the reader on a PushbackInputStream and reports the encoding found together with the
 * bytes left unread, which shows exactly what the reader consumed.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

import org.junit.jupiter.api.Test;

class StreamsTest {

    @Test
    void limitedInputStream() throws IOException {
        final byte[] data = "0123456789".getBytes();
        final byte[] buf = new byte[10];
        final LimitedInputStream limited = new LimitedInputStream(new ByteArrayInputStream(data), 4);

        assertEquals('0', limited.read());
        // Only 3 of the 4 allowed bytes remain, so a 10-byte buffer gets 3.
        assertEquals(3, limited.read(buf));
        assertEquals(-1, limited.read());
        assertEquals(-1, limited.read(buf));
        // A limit of -1 reads to the end.
        assertArrayEquals(data, new LimitedInputStream(new ByteArrayInputStream(data), -1).readAllBytes());
    }

    /**
     * @return the encoding found, a colon and the bytes left in the stream
     */
    private static String probe(final int... bytes) throws IOException {
        final byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so 0xEF becomes the byte with that bit pattern.
            data[i] = (byte) bytes[i];
        }
        // Pushback room of 4 covers the longest mark, since bytes read that turn out not to be a
        // mark must go back.
        final PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(data), 4);
        final UnicodeBomReader reader = new UnicodeBomReader(in);
        reader.probe();

        final StringBuilder res = new StringBuilder(reader.getEncoding() + ":");
        int b;
        while ((b = in.read()) != -1) {
            res.append(String.format(" %02X", b));
        }
        return res.toString();
    }

    @Test
    void bomJederKodierung() throws IOException {
        assertEquals("UTF-8: 41", probe(0xEF, 0xBB, 0xBF, 0x41));
        assertEquals("UTF-16BE: 00 41", probe(0xFE, 0xFF, 0x00, 0x41));
        assertEquals("UTF-16LE: 41 00", probe(0xFF, 0xFE, 0x41, 0x00));
        assertEquals("UTF-32BE: 00 00 00 41", probe(0x00, 0x00, 0xFE, 0xFF, 0x00, 0x00, 0x00, 0x41));
        assertEquals("UTF-32LE: 41 00 00 00", probe(0xFF, 0xFE, 0x00, 0x00, 0x41, 0x00, 0x00, 0x00));
    }

    @Test
    void bomGrenzfaelle() throws IOException {
        // FF FE followed by 00 41, rather than 00 00, is UTF-16LE and leaves the two bytes.
        assertEquals("UTF-16LE: 00 41", probe(0xFF, 0xFE, 0x00, 0x41));
        // An incomplete mark gives null, and all its bytes are pushed back.
        assertEquals("null: EF BB 41", probe(0xEF, 0xBB, 0x41));
        assertEquals("null: 00 00 FE 41", probe(0x00, 0x00, 0xFE, 0x41));
        assertEquals("null:", probe());
        // FF FE with nothing after it is still UTF-16LE.
        assertEquals("UTF-16LE:", probe(0xFF, 0xFE));
        assertEquals("null: 00", probe(0x00));
    }
}
