/*
 * Detects a byte order mark at the start of a pushback stream and records the matching encoding
 * name. probe runs five checks in a fixed order. On a mismatch, each check pushes every byte it
 * read back, so the next check sees the same start. A match leaves the mark consumed. The stream
 * must allow at least four bytes of pushback, because a failed UTF-32BE or UTF-16LE check returns
 * up to four bytes.
 */
package de.ei.commons.util;

import java.io.IOException;
import java.io.PushbackInputStream;

public class UnicodeBomReader {


    private final PushbackInputStream in;
    /**
     * Stays null when the stream is empty or starts with none of the five marks.
     */
    private String encoding = null;

    public UnicodeBomReader(final PushbackInputStream in) {
        this.in = in;
    }

    public String getEncoding() {
        return encoding;
    }

    public void probe() throws IOException {
        // an empty stream has no BOM; unreading -1 would push a bogus 0xFF byte
        int first = in.read();
        if (first == -1) {
            return;
        }
        in.unread(first);
        // UTF-16LE is tried before UTF-32LE because both marks start with FF FE. The UTF-16LE
        // check gives way when two zero bytes follow, so UTF-32LE can still match.
        if (probeUTF8()) {
            encoding = "UTF-8";
        } else if (probeUTF16BE()) {
            encoding = "UTF-16BE";
        } else if (probeUTF16LE()) {
            encoding = "UTF-16LE";
        } else if (probeUTF32BE()) {
            encoding = "UTF-32BE";
        } else if (probeUTF32LE()) {
            encoding = "UTF-32LE";
        }
    }


    /**
     * Pushes a read byte back; the end of the stream (-1) is not pushed back.
     */
    private void unread(final int b) throws IOException {
        // A read of -1 at the end of the stream is skipped here, so a short stream such as FF FE
        // alone still reports UTF-16LE with nothing pushed back.
        if (b != -1) {
            in.unread(b);
        }
    }

    private boolean probeUTF8() throws IOException {
        boolean res = false;
        // EF BB BF UTF-8
        int b = in.read();
        if (b == 0xEF) {
            b = in.read();
             if (b == 0xBB) {
                b = in.read();
                if (b == 0xBF) {
                    res = true;
                } else {
                    // Bytes are pushed back last-read first, so later reads return them in their
                    // original order.
                    unread(b);
                    in.unread(0xBB);
                    in.unread(0xEF);
                }
             } else {
                    unread(b);
                    in.unread(0xEF);
             }
        } else {
            unread(b);
        }
        return res;
    }

    private boolean probeUTF16BE() throws IOException {
        boolean res = false;
        int b = in.read();
        if (b == 0xFE) { // UTF-16BE
            b = in.read();
            if (b == 0xFF) {
                res = true;
            } else {
                unread(b);
                in.unread(0xFE);
            }
        } else {
            unread(b);
        }
        return res;
    }

    private boolean probeUTF16LE() throws IOException {
        boolean res = false;
        int b = in.read(); // UTF-16LE
        if (b == 0xFF) {
            b = in.read();
            if (b == 0xFE) {
                b = in.read();
                // FF FE 41 00 has a nonzero third byte. It is pushed back, and UTF-16LE is
                // reported with only FF FE consumed.
                if (b == 0x00) {
                    b = in.read();
                    if (b == 0x00) {
                        // All four bytes of FF FE 00 00 go back and this check fails, leaving
                        // probeUTF32LE to consume them.
                        in.unread(0x00);
                        in.unread(0x00);
                        in.unread(0xFE);
                        in.unread(0xFF);
                    } else {
                        // unread
                        unread(b);
                        // FF FE 00 followed by another byte is taken as UTF-16LE text whose first
                        // byte is zero, so both bytes after the mark are returned.
                        in.unread(0x00);
                        res = true;
                    }
                } else {
                    // unread
                    unread(b);
                    res = true;
                }
            } else {
                unread(b);
                in.unread(0xFF);
            }
        } else {
            unread(b);
        }
        return res;
    }

    private boolean probeUTF32BE() throws IOException {
        boolean res = false;
        // 00 00 FE FF UTF-32BE
        int b = in.read();
        // A stream starting 00 00 FE FF is reported as UTF-32BE, with all four bytes consumed.
        if (b == 0x00) {
            b = in.read();
            if (b == 0x00) {
                b = in.read();
                if (b == 0xFE) {
                    b = in.read();
                    if (b == 0xFF) {
                        res = true;
                    } else {
                        unread(b);
                        in.unread(0xFE);
                        in.unread(0x00);
                        in.unread(0x00);
                    }
                } else {
                    unread(b);
                    in.unread(0x00);
                    in.unread(0x00);
                }
            } else {
                unread(b);
                in.unread(0x00);
            }
        } else {
            unread(b);
        }
        return res;
    }

    private boolean probeUTF32LE() throws IOException {
        boolean res = false;
        // FF FE 00 00 UTF-32LE
        int b = in.read();
        // This check is reached only after probeUTF16LE has pushed back FF FE 00 00, and it
        // consumes those four bytes on a match.
        if (b == 0xFF) {
            b = in.read();
            if (b == 0xFE) {
                b = in.read();
                if (b == 0x00) {
                    b = in.read();
                    if (b == 0x00) {
                        res = true;
                    } else {
                        unread(b);
                        in.unread(0x00);
                        in.unread(0xFE);
                        in.unread(0xFF);
                    }
                } else {
                    unread(b);
                    in.unread(0xFE);
                    in.unread(0xFF);
                }
            } else {
                unread(b);
                in.unread(0xFF);
            }
        } else {
            unread(b);
        }
        return res;
    }

}
