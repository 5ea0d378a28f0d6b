/*
 * Checks that crypt and decrypt round-trip umlauts, a euro sign, a character outside the 16-bit
 * range and long strings, and that genpwd returns exactly 12 ASCII letters and digits.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordCryptTest {

    @Test
    void cryptDecryptUndGenpwd() {
        for (final String s : new String[] {"geheim", "Ärger ß", "0123456789012345678901234567890123456789",
                "Preis: 5 € 𝄞", "0123456789".repeat(10)}) {
            assertEquals(s, PasswordCrypt.decrypt(PasswordCrypt.crypt(s)));
        }
        final String pwd = PasswordCrypt.genpwd(12);
        assertTrue(pwd.matches("[a-zA-Z0-9]{12}"), pwd);
    }
}
