package de.ei.commons.xml.schema;

import java.util.ArrayList;

/**
 * application information annotation object
 */
public class EIAppInfoAnnotation extends EIAnnotationObject
{
  /**
   * @param qname attribute qname to find the object for
   * @return application object assigned to the attribute or null
   */
  protected EIApplicationObject getAppInfo (final String qname)
  {
    // Only direct application-object children are searched; the first with an equal qname is
    // returned.
    ArrayList<EIAnnotationObject> appinfos = getAnnotationObjects (EIApplicationObject.class);
    if (appinfos == null)
      return null;

    for (EIAnnotationObject o : appinfos)
    {
      EIApplicationObject ao = (EIApplicationObject) o;
      if (ao.getQName ().equals (qname))
        return ao;
    }

    return null;
  }
}
