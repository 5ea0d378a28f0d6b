package de.ei.commons.xml.schema;

import java.util.HashMap;

/**
 * application object representation for information coded in annotations
 */
public class EIApplicationObject extends EIAnnotationObject
{
  /**
   * Null until the first attribute is added.
   */
  private HashMap<String, String> attributes;
  /**
   * The qualified element name as reported by SAX, including any prefix.
   */
  private final String            qname;

  protected EIApplicationObject (final String qname)
  {
    this.qname = qname;
  }

  /**
   * @param attname attribute name
   * @param attvalue attribute value
   */
  protected void addAttribute (final String attname, final String attvalue)
  {
    if (attributes == null)
      attributes = new HashMap<> ();

    // A repeated attribute name overwrites the earlier value.
    attributes.put (attname, attvalue);
  }

  protected String getQName ()
  {
    return qname;
  }

  /**
   * @param attrname attribute name
   * @return attribute value
   */
  public String getAttValue (final String attrname)
  {
    if (attributes == null)
      return null;

    return attributes.get (attrname);
  }
}
