package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * simple element, directly assigned to a type
 */
public class EISimpleElement extends EISchemaElement
{
  private final ArrayList<EIEnumValue>  enumeration = new ArrayList<> ();
  private String                        typeName;

  protected EISimpleElement (final String name)
  {
    setName (name);
  }

  /**
   * @param eval value to be added to enumeration for this object
   */
  protected void addEnumValue (final EIEnumValue eval)
  {
    // Setting the parent makes getPath of the value end in "/#name".
    eval.setParent (this);
    enumeration.add (eval);
  }

  /**
   * @param evals list of values to be added for this object
   */
  protected void addEnumValues (final ArrayList<EIEnumValue> evals)
  {
    // A null list adds nothing.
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

  /**
   * @return enumeration values for this element
   */
  public ArrayList<EIEnumValue> getEnumeration ()
  {
    // Returns the live list, not a copy.
    return enumeration;
  }
}
