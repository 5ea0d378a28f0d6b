/*
 * The base of schema elements. It holds attributes, each made a child of this element when added,
 * and occurrence bounds that start at one. SchemaReader overwrites the bounds for elements found
 * in model groups.
 */
package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * schema element abstract implementation
 */
public abstract class EISchemaElement extends EISchemaObject
{
  private final ArrayList<EISchemaAttribute>  attributes = new ArrayList<> ();

  /**
   * Both bounds stay 1 for the root element, since only model-group children get them set from
   * their particle.
   */
  private int                                 minOccurs = 1;
  private int                                 maxOccurs = 1;

  protected void addAttribute (final EISchemaAttribute att)
  {
    att.setParent (this);
    attributes.add (att);
  }

  protected void addAttributes (final ArrayList<EISchemaAttribute> atts)
  {
    if (atts == null)
      return;

    // Each attribute is added through addAttribute, so its parent is set too.
    for (EISchemaAttribute att : atts)
      addAttribute (att);
  }

  public int getMinOccurs ()
  {
    return minOccurs;
  }

  protected void setMinOccurs (final int minOccurs)
  {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs ()
  {
    return maxOccurs;
  }

  protected void setMaxOccurs (final int maxOccurs)
  {
    this.maxOccurs = maxOccurs;
  }

  public ArrayList<EISchemaAttribute> getAttributes ()
  {
    return attributes;
  }
}
