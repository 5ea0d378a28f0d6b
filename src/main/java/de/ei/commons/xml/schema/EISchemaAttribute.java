/*
 * A named schema attribute that holds its type name and its enumeration values. Adding a value
 * makes this attribute the value's parent, so the value's path runs through the attribute.
 */
package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * schema attribute object, child of a schema element
 */
public class EISchemaAttribute extends EISchemaObject
{
  private final ArrayList<EIEnumValue>  enumeration = new ArrayList<> ();
  private String                        typeName;

  protected EISchemaAttribute (final String name)
  {
    setName (name);
  }

  /**
   * @param eval enumeration value object
   */
  protected void addEnumValue (final EIEnumValue eval)
  {
    eval.setParent (this);
    enumeration.add (eval);
  }

  /**
   * @param evals enumeration values objects
   */
  protected void addEnumValues (final ArrayList<EIEnumValue> evals)
  {
    // A null list is ignored, so a type without an enumeration needs no check by the caller.
    if (evals == null)
      return;

    for (EIEnumValue eval : evals)
      addEnumValue (eval);
  }

  public String getTypeName ()
  {
    return typeName;
  }
  
  protected void setTypeName (final String typeName)
  {
    this.typeName = typeName;
  }

  public ArrayList<EIEnumValue> getEnumeration ()
  {
    // The live list is returned, so changes made by a caller show up here.
    return enumeration;
  }
}
