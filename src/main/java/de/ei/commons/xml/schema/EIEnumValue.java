/*
 * A named enumeration value whose constructor only sets its name.
 */
package de.ei.commons.xml.schema;

/**
 * enumeration value object
 */
public class EIEnumValue extends EISchemaObject
{
  protected EIEnumValue (final String name)
  {
    setName (name);
  }
}
