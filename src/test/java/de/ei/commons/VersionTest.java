/*
 * Checks that the version text is built from real build values and has the expected shape.
 */
package de.ei.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest
{
  @Test
  void versionIstGefuellt()
  {
    String v = Version.getVersion();

    assertTrue(v.matches("eCommonsBase Version [^ ]+ \\([0-9a-f]+\\) of \\d{4}-\\d\\d-\\d\\dT\\S+"), v);
    // A leftover "${" would be an unreplaced placeholder, "null" comes from a missing bundle and
    // "!" marks a missing key, as the Properties tests show for getString.
    assertFalse(v.contains("${") || v.contains("null") || v.contains("!"), v);
  }
}
