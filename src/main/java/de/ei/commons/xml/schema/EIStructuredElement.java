package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * structured element, containing sub-elements
 */
public class EIStructuredElement extends EISchemaElement
{
  private final ArrayList<EISchemaElement>  subElements = new ArrayList<> ();

  protected EIStructuredElement (final String name)
  {
    setName (name);
  }

  /**
   * @param se sub element to be added under this element
   */
  protected void addSubElement (final EISchemaElement se)
  {
    // Setting the parent links the sub-element's getPath below this element.
    se.setParent (this);
    subElements.add (se);
  }

  /**
   * @param ses sub elements to be added under this element
   */
  protected void addSubElements (final ArrayList<EISchemaElement> ses)
  {
    // ses must not be null.
    for (EISchemaElement se : ses)
      addSubElement (se);
  }

  /**
   * @return sub elements of this element
   */
  public ArrayList<EISchemaElement> getSubElements ()
  {
    return subElements;
  }
}
