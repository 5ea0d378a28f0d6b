/*
 * Reads an XML Schema file with XSOM and turns one named global element declaration into a tree of
 * EIStructuredElement and EISimpleElement objects. Registering SchemaAnnotationFactory makes XSOM
 * build each annotation as an EIAnnotationTree. The two process methods call each other, going
 * down through each structured type's model group. readSchema must succeed before getResult
 * returns a tree.
 */
package de.ei.commons.xml.schema;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSComponent;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.parser.XSOMParser;

import de.ei.commons.exception.BaseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * schema reading class
 */
public class SchemaReader
{
  /**
   * Stays null until readSchema succeeds.
   */
  private EISchemaElement  root;

  /**
   * @param comp schema component
   * @return annotation object tree for a schema component
   */
  protected static EIAnnotationTree extractAnnotation (final XSComponent comp)
  {
    XSAnnotation ann = comp.getAnnotation ();
    // The cast holds because the registered annotation factory builds an EIAnnotationTree for each
    // annotation element.
    if (ann != null)
      return (EIAnnotationTree) ann.getAnnotation ();

    return null;
  }

  /**
   * @param schema schema file
   * @param rootElementName expected root element name
   * @throws SchemaReadException error
   */
  public void readSchema (final File schema, final String rootElementName) throws SchemaReadException
  {
    try
    {
      // A missing file is reported before XSOM is called, and the error is wrapped like any other
      // I/O failure.
      if (!schema.exists ())
        throw new FileNotFoundException ("file '" + schema + "' does not exist"); //$NON-NLS-1$ //$NON-NLS-2$

      XSOMParser parser = new XSOMParser ();

      // Must be set before parse, or annotations are not built as annotation trees.
      parser.setAnnotationParser (new SchemaAnnotationFactory ());
      parser.parse (schema);

      XSSchemaSet result = parser.getResult ();

      // find root element
      XSElementDecl rootElem = null;
      for (XSSchema s : result.getSchemas ())
      {
        // The first schema in the set that declares the name wins.
        rootElem = s.getElementDecl (rootElementName);
        if (rootElem != null)
          break;
      }

      if (rootElem == null)
        throw new SchemaReadException ("expected root element name '" + rootElementName + "' could not be found"); //$NON-NLS-1$ //$NON-NLS-2$

      root = process (rootElem);
    }
    catch (SAXException | IOException | UnsupportedSchemaComponentException e)
    {
      // Parser, I/O and unsupported-component failures all reach the caller as
      // SchemaReadException.
      throw new SchemaReadException (e);
    }
  }

  /**
   * @return schema tree structure for easier access
   */
  public EISchemaElement getResult ()
  {
    return root;
  }

  /**
   * @param elem element to be processed
   * @return schema object
   * @throws BaseException error
   */
  private EISchemaElement process (final XSElementDecl elem) throws SchemaReadException, UnsupportedSchemaComponentException
  {
    EIAnnotationTree annTree = extractAnnotation (elem);

    SchemaTypeProcessor tp = new SchemaTypeProcessor (elem.getType ());

    // SchemaTypeProcessor reads the element's type. A structured element takes its children from
    // the model group, and a simple one takes a type name and enumeration values.
    if (tp.isStructuredElement ())
    {
      EIStructuredElement se = new EIStructuredElement (elem.getName ());

      // Recurses through the group, and each child element recurses again if it is structured.
      se.addSubElements (process (tp.getModelGroup ()));
      se.addAttributes (tp.getAttributes ());
      se.setAnnotation (annTree);

      return se;
    }

    EISimpleElement se = new EISimpleElement (elem.getName ());

    se.setTypeName (tp.getTypeName ());
    se.addEnumValues (tp.getEnumeration ());
    se.addAttributes (tp.getAttributes ());
    se.setAnnotation (annTree);

    return se;
  }

  /**
   * @param group model group
   * @return array of schema elements 
   * @throws BaseException error
   */
  private ArrayList<EISchemaElement> process (final XSModelGroup group) throws SchemaReadException, UnsupportedSchemaComponentException
  {
    ArrayList<EISchemaElement> result = new ArrayList<> ();

    XSParticle[] particles = group.getChildren ();

    for (XSParticle p : particles)
    {
      // The particle's annotation replaces the declaration's annotation only when it exists.
      EIAnnotationTree annTree = extractAnnotation (p);

      XSTerm pterm = p.getTerm ();
      // Only element declarations are accepted; any other kind of term in the group stops the
      // whole read.
      if (!pterm.isElementDecl ())
        throw new UnsupportedSchemaComponentException (pterm.toString ());

      EISchemaElement elem = process (pterm.asElementDecl ());
      
      // The bounds come from the particle, not the declaration, and overwrite the default of 1.
      elem.setMinOccurs (p.getMinOccurs ().intValue ());
      elem.setMaxOccurs (p.getMaxOccurs ().intValue ());
      
      if (annTree != null)
        elem.setAnnotation (annTree);

      result.add (elem);
    }

    return result;
  }

  /**
   * reading exception
   */
  public static class SchemaReadException extends BaseException
  {
    protected SchemaReadException (final String message)
    {
      super (message);
    }

    protected SchemaReadException (final Throwable cause)
    {
      super (cause);
    }
  }

  /**
   * unsupported schema component exception
   */
  public static class UnsupportedSchemaComponentException extends BaseException
  {
    protected UnsupportedSchemaComponentException (final String name)
    {
      super (name);
    }
  }
}
