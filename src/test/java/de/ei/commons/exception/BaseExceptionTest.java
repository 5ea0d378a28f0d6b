/*
 * Tests how BaseException builds its message from a bundle key with arguments, and from a cause
 * and attached exceptions.
 */
package de.ei.commons.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BaseExceptionTest
{
  @Test
  void meldungAusBundleMitArgumenten()
  {
    BaseException e = new BaseException();
    e.setMessageKey("testbundle", "err");
    // Without arguments the pattern comes back with {0} unreplaced.
    assertEquals("Datei {0} fehlt", e.getMessage());

    e.setMessageArgs(new Object[] {"a.txt"});
    assertEquals("Datei a.txt fehlt", e.getMessage());
  }

  @Test
  void meldungMitUrsacheUndAnhang()
  {
    BaseException e = new BaseException("aussen", new IllegalStateException("ursache"));
    e.addExceptions(new BaseException("angehaengt"));

    assertEquals("aussen", e.getMessage());
    // getMessage() gives only the exception's own text; getMessage(false) appends the cause and
    // each attached exception on a new tab-indented line.
    assertEquals("aussen\n\tursache\n\tangehaengt", e.getMessage(false));
  }
}
