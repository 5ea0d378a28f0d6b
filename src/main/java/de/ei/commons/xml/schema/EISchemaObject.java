package de.ei.commons.xml.schema;

/**
 * schema object abstract implementation
 */
public abstract class EISchemaObject
{
  private String             name;
  private EIAnnotationTree   annotation;
  private EISchemaObject     parent;

  protected void setParent (final EISchemaObject parent)
  {
    this.parent = parent;
  }

  protected void setAnnotation (final EIAnnotationTree annotation)
  {
    this.annotation = annotation;
  }

  public String getName ()
  {
    return name;
  }

  protected void setName (final String name)
  {
    this.name = name;
  }

  /**
   * @return full path of this element (including all ancestors)
   */
  public String getPath ()
  {
    // Builds the path by recursion up the parent chain. Attribute "id" of element "b" under root
    // "a" gives "/a/b/@id", and enum value "x" of it gives "/a/b/@id/#x". A null name throws
    // NullPointerException.
    StringBuilder path = new StringBuilder (name);

    if (this instanceof EISchemaAttribute)
      path.insert (0, '@');

    if (this instanceof EIEnumValue)
      path.insert (0, '#');

    path.insert (0, '/');

    if (parent != null)
      path.insert (0, parent.getPath ());

    return path.toString ();
  }

  /**
   * @return documentation text or null
   */
  public String getDocumentation ()
  {
    // Without an annotation the result is null, not an empty string.
    if (annotation == null)
      return null;
    return annotation.getDocumentation ();
  }

  /**
   * @param qname qname of application object to return
   * @return application object or null
   */
  public EIApplicationObject getAppInfo (final String qname)
  {
    if (annotation == null)
      return null;
    return annotation.getAppInfo (qname);
  }
}
