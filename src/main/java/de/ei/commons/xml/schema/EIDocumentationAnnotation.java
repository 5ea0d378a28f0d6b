package de.ei.commons.xml.schema;

/**
 * documentation object
 */
public class EIDocumentationAnnotation extends EIAnnotationObject
{
  // default type
}
