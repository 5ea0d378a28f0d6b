package de.ei.commons.xml;

import de.ei.commons.exception.BaseException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Handler contract for StAX elements. AbstractParser calls handleStartElement on a child parser
 * while the reader is on the start tag, then advances, then calls parse. So parse starts on the
 * first event inside the element.
 */
public interface Parser
{
  // ---------------------------------------------------------------------------------------------
  // XMLStreamReader: parse
  // ---------------------------------------------------------------------------------------------
  void parse (XMLStreamReader parser) throws XMLStreamException, BaseException;

  // ---------------------------------------------------------------------------------------------
  // XMLStreamReader: handleElement
  // ---------------------------------------------------------------------------------------------
  void handleElement (final XMLStreamReader parser) throws BaseException;

  // ---------------------------------------------------------------------------------------------
  // XMLStreamReader: handleStartElement
  // ---------------------------------------------------------------------------------------------
  /**
   * Aktion wird durchgefuehrt, wenn ein Start-Tag im XML gefunden wird.
   * Default-Implementation, use Template-Method Pattern.
   * 
   * @param parser XMLStreamReader
   * @throws BaseException
   */
  void handleStartElement (XMLStreamReader parser) throws BaseException;

  // ---------------------------------------------------------------------------------------------
  // XMLStreamReader: handleSubElement
  // ---------------------------------------------------------------------------------------------
  /**
   * Abstract method, koennen und muessen von sub-klassen implementiert werden.
   * 
   * @param parser XMLStreamReader
   * @param subTag das umschliessende XML-Tag.
   * 
   * @throws BaseException
   */
  void handleSubElement (XMLStreamReader parser, String subTag)  throws BaseException;
}
