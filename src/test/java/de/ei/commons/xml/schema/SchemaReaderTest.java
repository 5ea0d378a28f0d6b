package de.ei.commons.xml.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

class SchemaReaderTest
{
  private final File xsd = new File ("src/test/resources/auftrag.xsd");

  @Test
  void schemaBaum () throws Exception
  {
    SchemaReader reader = new SchemaReader ();
    reader.readSchema (xsd, "auftrag");

    EIStructuredElement root = (EIStructuredElement) reader.getResult ();
    assertEquals ("/auftrag", root.getPath ());
    assertEquals ("Ein Auftrag", root.getDocumentation ().trim ());
    assertEquals ("10", root.getAppInfo ("ei:feld").getAttValue ("laenge"));

    EISimpleElement position = (EISimpleElement) root.getSubElements ().get (0);
    assertEquals ("/auftrag/position", position.getPath ());
    assertEquals ("string", position.getTypeName ());
    assertEquals (0, position.getMinOccurs ());
    assertEquals (5, position.getMaxOccurs ());

    EISchemaAttribute art = root.getAttributes ().get (0);
    assertEquals ("/auftrag/@art", art.getPath ());
    assertEquals ("/auftrag/@art/#normal", art.getEnumeration ().get (1).getPath ());
  }

  @Test
  void lesefehler ()
  {
    SchemaReader reader = new SchemaReader ();

    assertInstanceOf (FileNotFoundException.class,
                      assertThrows (SchemaReader.SchemaReadException.class,
                                    () -> reader.readSchema (new File ("fehlt.xsd"), "auftrag")).getCause ());
    assertEquals ("expected root element name 'gibtsnicht' could not be found",
                  assertThrows (SchemaReader.SchemaReadException.class, () -> reader.readSchema (xsd, "gibtsnicht")).getMessage ());
    assertInstanceOf (SchemaReader.UnsupportedSchemaComponentException.class,
                      assertThrows (SchemaReader.SchemaReadException.class, () -> reader.readSchema (xsd, "kaputt")).getCause ());
  }
}
