/*
 * A base StAX handler that walks an XML stream recursively and hands each element's text to the
 * parser that claims it. parse reads events until the end tag that closes the element it was
 * entered for. At each start tag it looks up the element's local name in parseMap and lets that
 * child parser take the element, or else takes the element itself. Start tags push the element
 * name and a copy of its attributes onto per-thread stacks, and end tags pop them. Non-blank text
 * goes to handleElement or handleSubElement, which by default only log it. parseDate and
 * parseDecimal convert the current text event.
 */
package de.ei.commons.xml;

import de.ei.commons.exception.BaseException;
import de.ei.commons.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses pass their element's name to the protected constructor and put child parsers into
 * parseMap before parse runs.
 */
public class AbstractParser implements Parser
{
  // ---------------------------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------------------------
  protected static final Logger logger = LoggerFactory.getLogger (AbstractParser.class);

  // ---------------------------------------------------------------------------------------------
  // Static Variables
  // ---------------------------------------------------------------------------------------------
  protected static final ThreadLocal<Stack<String>>              tagStack  = ThreadLocal.withInitial (Stack::new);
  /**
   * One pair per thread, shared by every instance in that thread, so documents parsed at the same
   * time on other threads do not mix in. Each handled start tag pushes one entry onto both stacks
   * and each end tag pops one from both, so index i of attrStack belongs to index i of tagStack.
   */
  protected static final ThreadLocal<Stack<Map<String, String>>> attrStack = ThreadLocal.withInitial (Stack::new);

  // ---------------------------------------------------------------------------------------------
  // fields
  // ---------------------------------------------------------------------------------------------
  protected final Map<String, Parser>  parseMap;
  /**
   * Holds only the attributes of the start tag saved last, since saveAttributs clears it each
   * time; handleStartElement stacks a copy of it.
   */
  protected final Map<String, String>  attributMap;
  /**
   * Compared with the innermost open tag to choose between handleElement and handleSubElement.
   */
  protected final String               tag;                       

  // ---------------------------------------------------------------------------------------------
  // constructors
  // ---------------------------------------------------------------------------------------------
  private AbstractParser ()
  {
    // With a null tag the comparison in parse never matches, so every text would go to
    // handleSubElement.
    tag = null;
    parseMap   = new HashMap<> ();
    attributMap = new HashMap<> ();
  }

  protected AbstractParser (final String tag)
  {
    this.tag = tag;
    parseMap   = new HashMap<> ();
    attributMap = new HashMap<> ();
  }

  // ---------------------------------------------------------------------------------------------
  // XMLStreamReader: parse
  // ---------------------------------------------------------------------------------------------
  @Override
  public void parse (final XMLStreamReader parser)  throws XMLStreamException, BaseException
  {
    // Only an END_ELEMENT sets this, so each call returns right after the end tag of the element
    // it was entered for.
    boolean end = false;

    // A nested call is entered one event past the start tag, because the caller advances before
    // recursing.
    while (!end && parser.hasNext ())
    {
      switch (parser.getEventType ())
      {
        case XMLStreamConstants.START_ELEMENT:

          // The local name is used, so the namespace prefix plays no part in the lookup.
          String element = parser.getLocalName ();

          // A key mapped to null counts as unregistered, and this parser handles the element
          // itself.
          if (parseMap.containsKey (element) && parseMap.get (element) != null)
          {
            // The child's handleStartElement pushes onto the shared stacks, and the child's own
            // parse later pops them at the matching end tag.
            parseMap.get (element).handleStartElement (parser);
            parser.next ();
            parseMap.get (element).parse (parser);
          }
          else
          {
            // This parser handles an unregistered element itself and recurses, so elements nested
            // inside it are still looked up in this parseMap.
            handleStartElement (parser);
            parser.next ();
            parse (parser);
          }

          break;

        case XMLStreamConstants.END_ELEMENT:
          // This level returns without advancing; the caller's loop moves past the end tag, so the
          // end tag is consumed once.
          handleEndElement (parser);
          end = true;
          break;

        case XMLStreamConstants.CHARACTERS:

          // Unless the reader coalesces text, one text may arrive as several CHARACTERS events,
          // and each chunk is handled on its own.
          if (!StringUtil.isEmpty (parser.getText ().trim ()))
          {
            // Text in a nested element goes to handleSubElement with that element's name. For
            // example, with tag "order", the text of order/id is handled by handleSubElement
            // (parser, "id"). peek throws EmptyStackException if this thread has no pushed tag.
            if (tagStack.get ().peek ().equals (tag))
              handleElement (parser);
            else
              handleSubElement (parser, tagStack.get ().peek ());
          }

          break;

        case XMLStreamConstants.START_DOCUMENT:
          if (logger.isTraceEnabled ()) logger.trace ("START_DOCUMENT:");
          break;

        case XMLStreamConstants.END_DOCUMENT:
          if (logger.isTraceEnabled ()) logger.trace ("END_DOCUMENT:");
          // The reader is closed once the document has ended.
          parser.close ();
          break;
      }

      // Skipped after an end tag, so that the caller's loop does the advance.
      if (!end && parser.hasNext ())
        parser.next ();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: handleElement
  // ---------------------------------------------------------------------------------------------
  @Override
  public void handleElement (@SuppressWarnings ("unused") final XMLStreamReader parser) throws BaseException
  {
    // Default for text directly inside this parser's own tag: it is logged as ignored.
    logIgnored (parser);
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: handleSubElement
  // ---------------------------------------------------------------------------------------------
  /**
   * Standard-Implementierung loggt das Element als ignoriert; kann von sub-klassen ueberschrieben werden.
   * 
   * @param parser XMLStreamReader
   * @param subTag das umschliessende XML-Tag.
   */
  @Override
  public void handleSubElement (@SuppressWarnings ("unused") final XMLStreamReader parser, @SuppressWarnings ("unused") final String subTag)
                                            throws BaseException
  {
    // Default for text inside a nested tag: it is logged as ignored.
    logIgnored (parser);
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: handleEndElement
  // ---------------------------------------------------------------------------------------------
  protected void handleEndElement (final XMLStreamReader parser) throws BaseException
  {
    if (logger.isTraceEnabled ())
      logger.trace ("END_ELEMENT (" + getClass ().getSimpleName () + "): " + parser.getLocalName ());

    // These two pops must mirror the two pushes in handleStartElement, because logIgnored pairs
    // the stacks by index.
    tagStack.get ().pop ();
    attrStack.get ().pop ();
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: handleStartElement
  // ---------------------------------------------------------------------------------------------
  @Override
  public void handleStartElement (final XMLStreamReader parser) throws BaseException
  {
    if (logger.isTraceEnabled ())
      logger.trace ("START_ELEMENT (" + getClass ().getSimpleName () + "): " + parser.getLocalName ());

    // Must run before the copy below, otherwise the stack would get the previous tag's attributes.
    saveAttributs (parser);
    tagStack.get ().push (parser.getLocalName ());

    // A copy is stacked, so the next clear of attributMap leaves this entry unchanged.
    Map<String, String> attrMap = new HashMap<> ();
    attrMap.putAll (attributMap);

    attrStack.get ().push (attrMap);
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: saveAttributs
  // ---------------------------------------------------------------------------------------------
  protected void saveAttributs (final XMLStreamReader parser)
  {
    // Copy all attributs to the local storage.
    attributMap.clear ();

    // Attributes are keyed by local name, so if two names differ only in namespace, the later
    // value wins.
    for (int i = 0; i < parser.getAttributeCount (); i++)
      attributMap.put (parser.getAttributeLocalName (i), parser.getAttributeValue (i));
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: parseDate
  // ---------------------------------------------------------------------------------------------
  protected Date parseDate (final XMLStreamReader parser) throws BaseException
  {
    // A new format is made on each call because SimpleDateFormat is not thread-safe. The first try
    // expects a date, a literal T and a time with no zone, read in the default time zone.
    SimpleDateFormat df   = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");

    Date date;

    try
    {
      // parse(String) may stop before the end of the text, so trailing characters after the
      // seconds are dropped and the value still parses.
      date = df.parse (parser.getText ().trim ());
    }
    catch (ParseException e)
    {
    // Fall back to the date-only format.
      df =  new SimpleDateFormat ("yyyy-MM-dd");

      try
      {
        // A date-only value parses to midnight in the default time zone.
        date = df.parse (parser.getText ().trim ());
      }
      catch (ParseException e1)
      {
        // Reached only when both formats fail.
        throw new BaseException ("Invalid date format.", e1);
      }
    }

    return date;
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: parseDecimal
  // ---------------------------------------------------------------------------------------------
  protected BigDecimal parseDecimal (final XMLStreamReader parser) throws BaseException
  {
    // The US locale fixes a comma for grouping and a dot for decimals, whatever the default locale
    // is.
    NumberFormat quantity = NumberFormat.getNumberInstance (Locale.US);
    if (quantity instanceof DecimalFormat)
    {
      ((DecimalFormat) quantity).applyLocalizedPattern ("#,##0.####");
      ((DecimalFormat) quantity).setParseBigDecimal (true);
    }

    try
    {
      BigDecimal bd  = null;
      // Parsing stops at the first character it cannot use. For example, "1,234.5" gives 1234.5.
      Number     num = quantity.parse (parser.getText ());
      // With setParseBigDecimal the result is normally a BigDecimal; these branches convert any
      // other Number type the format may return.
      if (num instanceof Byte || num instanceof Short || num instanceof Integer || num instanceof Long)
        bd = BigDecimal.valueOf (num.longValue ());
      else if (num instanceof Float || num instanceof Double)
        bd = BigDecimal.valueOf (num.doubleValue ());
      else if (num instanceof BigInteger)
        bd = new BigDecimal ((BigInteger) num);
      else
        bd = (BigDecimal) num;

      // Rounds to four decimal places, half up. For example, 0.123456 becomes 0.1235 and 1234.5
      // becomes 1234.5000.
      return  bd.setScale (4, BigDecimal.ROUND_HALF_UP);
    }
    catch (ParseException e)
    {
      throw new BaseException ("Invalid number format.", e);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: logIgnored
  // ---------------------------------------------------------------------------------------------
  /**
   * Gibt eine Log-Message aus, dass ein nicht erwartetes Tag gefunden wurde.
   * 
   * @param parser der Event.
   */
  protected void logIgnored (final XMLStreamReader parser)
  {
    // The path is built only when debug logging is on, so the stack walk costs nothing otherwise.
    if (logger.isDebugEnabled ())
    {
      StringBuilder buf   = new StringBuilder ();
      boolean       first = true;

      buf.append ("Ignore element: ");

      // Builds the open-tag path, e.g. "a (x = '1')/b", from this thread's stacks.
      for (int i = 0; i < tagStack.get ().size (); i++)
      {
        // A slash goes before every tag except the first.
        if (!first)
          buf.append ("/");
        else
          first = false;
  
        buf.append (tagStack.get ().get (i));
  
        // genAttributs returns an empty string for a tag without attributes, so nothing is
        // appended for it.
        if (attrStack.get ().get (i) != null)
          buf.append (genAttributs (attrStack.get ().get (i)));
      }

      // Wenn unbekanntes Element mit Text gefunden wurde (fields), Trim des Textes.
      if (parser.getEventType () == XMLStreamConstants.CHARACTERS)
        buf.append (": \"" + parser.getText ().trim () + "\"");

      // Logged at debug level only, so ignored content stays out of normal logs.
      logger.debug (buf.toString ());
    }
  }

  // ---------------------------------------------------------------------------------------------
  // AbstractParser: genAttributs
  // ---------------------------------------------------------------------------------------------
  private String genAttributs (final Map<String, String> map)
  {
    // Attributes appear in HashMap iteration order, not in document order.
    StringBuilder buf   = new StringBuilder ();
    boolean       first = true;

    // An empty map gives an empty string, not " ()".
    if (!map.isEmpty ())
    {
      buf.append (" (");

      for (Map.Entry<String, String> attr : map.entrySet ())
      {
        if (!first)
          buf.append (", ");
        else
          first = false;

        buf.append (attr.getKey () + " = '" + attr.getValue () + "'");
      }

      buf.append (")");
    }

    return buf.toString ();
  }
}
