package de.ei.commons.xml.schema;

import com.sun.xml.xsom.parser.AnnotationContext;
import com.sun.xml.xsom.parser.AnnotationParser;
import com.sun.xml.xsom.parser.AnnotationParserFactory;

import java.util.Stack;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * schema annotation factory
 */
public class SchemaAnnotationFactory implements AnnotationParserFactory
{
  /**
   * One Parser instance is returned for every create() call, so all annotations share it.
   */
  private final Parser p = new Parser ();

  @Override
  public AnnotationParser create ()
  {
    return p;
  }

  protected class Parser extends AnnotationParser
  {
    private AnnotationContentHandler h;

    @Override
    public ContentHandler getContentHandler (final AnnotationContext context, @SuppressWarnings ("unused") final String parentElementName,
                                             @SuppressWarnings ("unused") final ErrorHandler errorHandler, @SuppressWarnings ("unused") final EntityResolver entityResolver)
    {
      // A new handler for each annotation. getResult reads the most recently created handler, so a
      // result must be taken before the next getContentHandler call.
      h = new AnnotationContentHandler ();
      return h;
    }

    @Override
    public Object getResult (@SuppressWarnings ("unused") final Object existing)
    {
      return h.getResult ();
    }
  }

  /**
   * content handler for annotation trees
   */
  protected class AnnotationContentHandler extends DefaultHandler
  {
    /**
     * Holds the open annotation objects; the bottom entry is the annotation root.
     */
    final private Stack<EIAnnotationObject>  objectStack = new Stack<> ();
    private EIAnnotationObject               result;
    private String                           annotationText   = null;

    @Override
    public void startElement (final String uri, final String localName, final String qName,
                              final Attributes attributes)
    {
      // Text collected since the last tag belongs to the innermost open object and is flushed
      // before a new child starts.
      if (annotationText != null)
        objectStack.peek ().addText (annotationText.replaceAll ("[\r\n\t ]+", " ").trim () + " ");

      annotationText = null;

      // The elements of the schema namespace are recognised by namespace and local name, whatever
      // prefix the schema binds to it. Other elements become application objects.
      boolean xsd = XMLConstants.W3C_XML_SCHEMA_NS_URI.equals (uri);

      if (xsd && localName.equals ("annotation")) //$NON-NLS-1$ TODO Konstanten
      {
        // The root has no parent to attach to, so it is pushed directly.
        objectStack.push (new EIAnnotationTree ());
        return;
      }

      if (xsd && localName.equals ("documentation")) //$NON-NLS-1$ TODO Konstanten
      {
        addOnTop (new EIDocumentationAnnotation ());
        return;
      }

      if (xsd && localName.equals ("appinfo")) //$NON-NLS-1$ TODO Konstanten
      {
        addOnTop (new EIAppInfoAnnotation ());
        return;
      }

      // application fragment existing
      EIApplicationObject eiao = new EIApplicationObject (qName);
      addOnTop (eiao);

      if (attributes != null)
        for (int i = 0; i < attributes.getLength (); i++)
        {
          eiao.addAttribute (attributes.getQName (i), attributes.getValue (i));
        }
    }

    @Override
    public void endElement (@SuppressWarnings ("unused") final String uri, @SuppressWarnings ("unused") final String localName,
                            @SuppressWarnings ("unused") final String qName) throws SAXException
    {
      if (annotationText != null)
        objectStack.peek ().addText (annotationText.replaceAll ("[\r\n\t ]+", " ").trim () + " ");
      annotationText = null;

      // The outermost end tag pops the annotation root last, so result then holds the whole tree.
      result = objectStack.pop ();
    }

    @Override
    public void characters (final char[] ch, final int start, final int length) throws SAXException
    {
      if (annotationText == null)
        annotationText = ""; //$NON-NLS-1$

      // SAX may deliver one text in several chunks, so they are joined here. When the text is
      // flushed, runs of whitespace collapse to one space and it is trimmed and followed by a
      // space. For example, "  a\n b " gives "a b ".
      annotationText += new String (ch, start, length);
    }

    public EIAnnotationObject getResult ()
    {
      return result;
    }

    private void addOnTop (final EIAnnotationObject newtop)
    {
      // Requires an open parent; an empty stack throws EmptyStackException.
      EIAnnotationObject parent = objectStack.peek ();
      objectStack.push (newtop);
      parent.addAnnotationObject (newtop);
    }
  }
}
