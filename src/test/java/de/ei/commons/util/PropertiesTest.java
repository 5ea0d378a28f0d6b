/*
 * Tests Properties read from the testbundle resource bundle and from a stream, including what each
 * getter returns for missing keys, unparsable values and a missing bundle.
 */
package de.ei.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertiesTest {

    @Test
    void werteAusBundleUndStrom() {
        final Properties p = Properties.getInstance("testbundle");

        assertEquals("Wert", p.getString("name"));
        assertEquals(42, p.getInt("zahl", 0));
        assertTrue(p.getBoolean("schalter", false));
        assertEquals(Map.of("eins", "1", "zwei", "2"), p.getMap("map"));
        // A stream in key=value form gives an instance of its own, without a bundle name.
        assertEquals("b", Properties.getInstance(new ByteArrayInputStream("a=b".getBytes())).getString("a"));
    }

    @Test
    void fehlendeSchluesselUndVorgaben() {
        final Properties p = Properties.getInstance("testbundle");

        // A missing key in an existing bundle yields the key between exclamation marks, not null;
        // only the overload with a default avoids this.
        assertEquals("!fehlt!", p.getString("fehlt"));
        assertEquals("vorgabe", p.getString("fehlt", "vorgabe"));
        assertEquals(7, p.getInt("fehlt", 7));
        assertEquals(7, p.getInt("keinezahl", 7));
        assertFalse(p.getBoolean("fehlt", false));
    }

    @Test
    void fehlendesBundle() {
        // For a bundle that does not exist, getString returns null and the other getters return
        // their defaults or an empty map.
        final Properties p = Properties.getInstance("gibtesnicht");

        assertNull(p.getString("name"));
        assertEquals(3, p.getInt("zahl", 3));
        assertTrue(p.getMap("map").isEmpty());
    }
}
