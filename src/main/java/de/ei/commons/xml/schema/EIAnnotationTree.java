package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * annotation tree representation for easier access
 */
public class EIAnnotationTree extends EIAnnotationObject
{
  /**
   * get documentation information
   * @return documentation text or null
   */
  public String getDocumentation ()
  {
    // Joins the text of all documentation blocks in order. Returns null if there are none or the
    // joined text is only whitespace.
    ArrayList<EIAnnotationObject> doc = getAnnotationObjects (EIDocumentationAnnotation.class);
    if (doc == null)
      return null;

    String result = ""; //$NON-NLS-1$
    for (EIAnnotationObject o : doc)
      if (o.getText () != null)
        result += o.getText ();

    if (result.trim ().length () == 0)
      return null;

    return result;
  }

  /**
   * get application information
   * @param qname attribute name to find application object for
   * @return application object or null 
   */
  public EIApplicationObject getAppInfo (final String qname)
  {
    ArrayList<EIAnnotationObject> appinfos = getAnnotationObjects (EIAppInfoAnnotation.class);
    if (appinfos == null)
      return null;

    // The first appinfo block that holds a matching object wins.
    for (EIAnnotationObject o : appinfos)
    {
      EIAppInfoAnnotation ao   = (EIAppInfoAnnotation) o;
      EIApplicationObject appo = ao.getAppInfo (qname);
      if (appo != null && appo.getQName ().equals (qname))
        return appo;
    }

    return null;
  }
}
