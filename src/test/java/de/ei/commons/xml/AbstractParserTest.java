package de.ei.commons.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ei.commons.exception.BaseException;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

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
      parseMap.put ("posten", item);
    }

    @Override
    public void handleStartElement (final XMLStreamReader parser) throws BaseException
    {
      super.handleStartElement (parser);
      if (tag.equals (parser.getLocalName ()))
        number = attributMap.get ("nr");
    }

    @Override
    public void handleElement (final XMLStreamReader parser)
    {
      note = parser.getText ().trim ();
    }

    @Override
    public void handleSubElement (final XMLStreamReader parser, final String subTag) throws BaseException
    {
      if (subTag.equals ("datum"))
        date = parseDate (parser);
      else if (subTag.equals ("kunde"))
      {
        customer = parser.getText ();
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
      price = parseDecimal (parser);
    }
  }

  private static XMLStreamReader reader (final String xml) throws XMLStreamException
  {
    return XMLInputFactory.newInstance ().createXMLStreamReader (new StringReader (xml));
  }

  /** @return a reader on the text of a one-element document */
  private static XMLStreamReader text (final String text) throws XMLStreamException
  {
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
    assertEquals (new BigDecimal ("19.9000"), p.item.price);
    assertEquals (0, AbstractParser.tagStack.size ());
  }

  @Test
  void parseDateFormate () throws Exception
  {
    OrderParser p = new OrderParser ();

    assertEquals ("2024-03-28 00:00:00", new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").format (p.parseDate (text ("2024-03-28"))));
    assertThrows (BaseException.class, () -> p.parseDate (text ("gestern")));
  }

  @Test
  void parseDecimalFormate () throws Exception
  {
    OrderParser p = new OrderParser ();

    assertEquals (new BigDecimal ("1234.5000"), p.parseDecimal (text ("1,234.5")));
    assertEquals (new BigDecimal ("1.2346"), p.parseDecimal (text ("1.23456")));
    assertEquals (new BigDecimal ("2.0000"), p.parseDecimal (text ("2")));
    assertThrows (BaseException.class, () -> p.parseDecimal (text ("abc")));
  }
}
