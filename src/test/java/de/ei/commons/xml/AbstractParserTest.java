/*
 * Tests AbstractParser through small subclasses. OrderParser has a child ItemParser registered in
 * parseMap for nested elements, and TextParser records which handler received each text. The tests
 * cover attribute, text and sub-element handling on one document, and the emptied tag stack
 * afterwards. They also cover two documents parsed at once on two threads, and parseDate and
 * parseDecimal on single text values.
 */
package de.ei.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ei.commons.exception.BaseException;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;

class AbstractParserTest
{
  /** Parser for "bestellung"; its "posten" go to a child parser. */
  static class OrderParser extends AbstractParser
  {
    String number;
    String note;
    Date date;
    String customer;
    String customerType;
    final ItemParser item = new ItemParser ();

    OrderParser ()
    {
      super ("bestellung");
      // Elements named posten are handed to the child parser instead of to handleSubElement.
      parseMap.put ("posten", item);
    }

    @Override
    public void handleStartElement (final XMLStreamReader parser) throws BaseException
    {
      // super fills attributMap first; the tag check limits nr to the start of bestellung itself.
      super.handleStartElement (parser);
      if (tag.equals (parser.getLocalName ()))
        number = attributMap.get ("nr");
    }

    @Override
    public void handleElement (final XMLStreamReader parser)
    {
      // Text directly inside bestellung, here "eilig".
      note = parser.getText ().trim ();
    }

    @Override
    public void handleSubElement (final XMLStreamReader parser, final String subTag) throws BaseException
    {
      // datum and kunde are handled here; other names, such as unbekannt, go to the base handling,
      // and the parse still completes.
      if (subTag.equals ("datum"))
        date = parseDate (parser);
      else if (subTag.equals ("kunde"))
      {
        customer = parser.getText ();
        // attributMap still holds the attributes of the kunde start element while its text is
        // handled.
        customerType = attributMap.get ("typ");
      }
      else
        super.handleSubElement (parser, subTag);
    }
  }

  static class ItemParser extends AbstractParser
  {
    String quantity;
    BigDecimal price;

    ItemParser ()
    {
      super ("posten");
    }

    @Override
    public void handleStartElement (final XMLStreamReader parser) throws BaseException
    {
      super.handleStartElement (parser);
      if (tag.equals (parser.getLocalName ()))
        quantity = attributMap.get ("menge");
    }

    @Override
    public void handleSubElement (final XMLStreamReader parser, final String subTag) throws BaseException
    {
      // Every sub-element of posten is read as a price.
      price = parseDecimal (parser);
    }
  }

  /** Records which handler gets each text and pauses once at the given one. */
  static class TextParser extends AbstractParser
  {
    final List<String> texts = new ArrayList<> ();
    final String       pauseAt;
    final Runnable     pause;

    TextParser (final String pauseAt, final Runnable pause)
    {
      super ("a");
      this.pauseAt = pauseAt;
      this.pause = pause;
    }

    @Override
    public void handleElement (final XMLStreamReader parser)
    {
      record ("a:" + parser.getText ());
    }

    @Override
    public void handleSubElement (final XMLStreamReader parser, final String subTag)
    {
      record (subTag + ":" + parser.getText ());
    }

    private void record (final String text)
    {
      texts.add (text);
      if (text.equals (pauseAt))
        pause.run ();
    }
  }

  /**
   * Runs inside Runnable lambdas, so the interrupt is rethrown unchecked.
   */
  private static void await (final CountDownLatch latch)
  {
    try
    {
      assertTrue (latch.await (30, TimeUnit.SECONDS));
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException (e);
    }
  }

  private static XMLStreamReader reader (final String xml) throws XMLStreamException
  {
    return XMLInputFactory.newInstance ().createXMLStreamReader (new StringReader (xml));
  }

  /** @return a reader on the text of a one-element document */
  private static XMLStreamReader text (final String text) throws XMLStreamException
  {
    // The two next calls move from the document start past the start tag to the text event, which
    // is where parseDate and parseDecimal read.
    XMLStreamReader r = reader ("<a>" + text + "</a>");
    r.next ();
    r.next ();
    return r;
  }

  @Test
  void parserBaum () throws Exception
  {
    OrderParser p = new OrderParser ();
    p.parse (reader ("<?xml version='1.0'?><bestellung nr='7'>eilig<datum>2024-03-28T10:15:00</datum>"
                     + "<kunde typ='firma'>ACME</kunde><posten menge='2'><preis>19.9</preis></posten>"
                     + "<unbekannt>x</unbekannt></bestellung>"));

    assertEquals ("7", p.number);
    assertEquals ("eilig", p.note);
    assertEquals ("2024-03-28 10:15:00", new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").format (p.date));
    assertEquals ("ACME", p.customer);
    assertEquals ("firma", p.customerType);
    assertEquals ("2", p.item.quantity);
    // BigDecimal.equals compares the scale too, so this also checks the four decimal places that
    // parseDecimal produces.
    assertEquals (new BigDecimal ("19.9000"), p.item.price);
    // Every tag pushed during the parse has been removed from this thread's stack.
    assertEquals (0, AbstractParser.tagStack.get ().size ());
  }

  @Test
  void zweiDokumenteZugleich () throws Exception
  {
    CountDownLatch firstInside  = new CountDownLatch (1);
    CountDownLatch secondInside = new CountDownLatch (1);
    CountDownLatch firstDone    = new CountDownLatch (1);
    // first stops at text x and waits until second is inside its b element.
    TextParser     first        = new TextParser ("a:x", () -> { firstInside.countDown (); await (secondInside); });
    // second stops at w and waits until first has finished its whole document.
    TextParser     second       = new TextParser ("b:w", () -> { secondInside.countDown (); await (firstDone); });
    ExecutorService other       = Executors.newSingleThreadExecutor ();

    // the second document is opened while the first waits inside its root, and stays open
    Future<?> secondParse = other.submit (() -> {
      await (firstInside);
      second.parse (reader ("<a><b>w</b></a>"));
      return null;
    });
    // The empty comment splits the root text into two events, x and y, each passed to
    // handleElement.
    first.parse (reader ("<a>x<!---->y</a>"));
    firstDone.countDown ();
    secondParse.get (30, TimeUnit.SECONDS);
    other.shutdown ();

    // Each parser saw only its own elements, though both documents were open at once.
    assertEquals (List.of ("a:x", "a:y"), first.texts);
    assertEquals (List.of ("b:w"), second.texts);
  }

  @Test
  void parseDateFormate () throws Exception
  {
    OrderParser p = new OrderParser ();

    // A date without a time parses to midnight.
    assertEquals ("2024-03-28 00:00:00", new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").format (p.parseDate (text ("2024-03-28"))));
    assertThrows (BaseException.class, () -> p.parseDate (text ("gestern")));
  }

  @Test
  void parseDecimalFormate () throws Exception
  {
    OrderParser p = new OrderParser ();

    // Comma grouping is accepted, with a dot for decimals.
    assertEquals (new BigDecimal ("1234.5000"), p.parseDecimal (text ("1,234.5")));
    // Rounded to four decimal places.
    assertEquals (new BigDecimal ("1.2346"), p.parseDecimal (text ("1.23456")));
    assertEquals (new BigDecimal ("2.0000"), p.parseDecimal (text ("2")));
    assertThrows (BaseException.class, () -> p.parseDecimal (text ("abc")));
  }
}
