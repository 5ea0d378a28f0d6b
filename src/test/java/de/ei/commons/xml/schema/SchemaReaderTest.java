/*
 * Tests SchemaReader by reading an XSD with readSchema and inspecting the tree from getResult:
 * element and attribute paths, annotation text, appinfo attributes, occurrence bounds and
 * enumeration values. A schema written to a temporary directory checks that an unprefixed default
 * namespace is still handled. Read failures surface as SchemaReadException, carrying either the
 * underlying cause or a message naming the missing root.
 */
package de.ei.commons.xml.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaReaderTest
{
  /**
   * The relative path is resolved against the process working directory.
   */
  private final File xsd = new File ("src/test/resources/auftrag.xsd");

  @Test
  void schemaBaum () throws Exception
  {
    SchemaReader reader = new SchemaReader ();
    // The second argument chooses which top-level element becomes the root of the result.
    reader.readSchema (xsd, "auftrag");

    // The cast checks that the root was built as a structured element; a ClassCastException fails
    // the test otherwise.
    EIStructuredElement root = (EIStructuredElement) reader.getResult ();
    assertEquals ("/auftrag", root.getPath ());
    assertEquals ("Ein Auftrag von AT&T", root.getDocumentation ().trim ());
    assertEquals ("10", root.getAppInfo ("ei:feld").getAttValue ("laenge"));

    EISimpleElement position = (EISimpleElement) root.getSubElements ().get (0);
    assertEquals ("/auftrag/position", position.getPath ());
    assertEquals ("string", position.getTypeName ());
    assertEquals (0, position.getMinOccurs ());
    assertEquals (5, position.getMaxOccurs ());

    EISchemaAttribute art = root.getAttributes ().get (0);
    assertEquals ("/auftrag/@art", art.getPath ());
    // Enumeration values get their own paths under the attribute, prefixed with '#'; index 1 is
    // the second value.
    assertEquals ("/auftrag/@art/#normal", art.getEnumeration ().get (1).getPath ());
  }

  @Test
  void schemaNamensraumOhnePraefix (@TempDir final Path dir) throws Exception
  {
    Path schema = dir.resolve ("ohne.xsd");
    // The schema namespace is the default, so no tag carries a prefix, yet the documentation must
    // still be found.
    Files.writeString (schema, "<schema xmlns='http://www.w3.org/2001/XMLSchema'><element name='r' type='string'>"
                               + "<annotation><documentation>Doku</documentation></annotation></element></schema>");
    SchemaReader reader = new SchemaReader ();
    reader.readSchema (schema.toFile (), "r");

    assertEquals ("Doku", reader.getResult ().getDocumentation ().trim ());
  }

  @Test
  void lesefehler ()
  {
    SchemaReader reader = new SchemaReader ();

    // One reader is reused for all three calls: an I/O error kept as cause, a missing root
    // reported by message, and an unsupported component wrapped as cause.
    assertInstanceOf (FileNotFoundException.class,
                      assertThrows (SchemaReader.SchemaReadException.class,
                                    () -> reader.readSchema (new File ("fehlt.xsd"), "auftrag")).getCause ());
    assertEquals ("expected root element name 'gibtsnicht' could not be found",
                  assertThrows (SchemaReader.SchemaReadException.class, () -> reader.readSchema (xsd, "gibtsnicht")).getMessage ());
    assertInstanceOf (SchemaReader.UnsupportedSchemaComponentException.class,
                      assertThrows (SchemaReader.SchemaReadException.class, () -> reader.readSchema (xsd, "kaputt")).getCause ());
  }
}
