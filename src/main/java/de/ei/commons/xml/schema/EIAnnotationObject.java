package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * Abstract cover for an annotation object
 */
public abstract class EIAnnotationObject
{
  /**
   * Null until the first child is added.
   */
  private ArrayList<EIAnnotationObject>  includedObjects;
  private String                         text;

  /**
   * @param o object to be added
   */
  protected void addAnnotationObject (final EIAnnotationObject o)
  {
    if (includedObjects == null)
      includedObjects = new ArrayList<> ();
    includedObjects.add (o);
  }

  /**
   * @param fragment text fragment
   */
  protected void addText (final String fragment)
  {
    // Whitespace-only fragments are dropped. A null fragment throws NullPointerException.
    if (fragment.trim ().length () == 0)
      return;

    if (text == null)
      text = ""; //$NON-NLS-1$

    // Each fragment is kept untrimmed and followed by CRLF.
    text += fragment + "\r\n"; //$NON-NLS-1$
  }

  /**
   * @return text
   */
  protected String getText ()
  {
    return text;
  }

  /**
   * @param <T> specific sub-type to be returned
   * @param cls class for the subtype
   * @return list of child objects of the given sub-type
   */
  protected <T> ArrayList<EIAnnotationObject> getAnnotationObjects (final Class<T> cls)
  {
    // Returns null, not an empty list, when nothing matches. Matching uses the exact class name,
    // so subclasses of cls are not included.
    if (includedObjects == null)
      return null;

    ArrayList<EIAnnotationObject> result = new ArrayList<> ();

    for (EIAnnotationObject o : includedObjects)
    {
      if (cls.getName ().equals (o.getClass ().getName ()))
        result.add (o);
    }

    if (result.size () > 0)
      return result;

    return null;
  }
}
