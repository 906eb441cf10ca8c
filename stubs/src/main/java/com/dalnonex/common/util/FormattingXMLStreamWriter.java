// Stand-in for the maker's FormattingXMLStreamWriter, written from SCommand's callers:
// hands on to a wrapped XMLStreamWriter, putting each element on its own line, indented two spaces a level.
package com.dalnonex.common.util;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class FormattingXMLStreamWriter extends DelegatingXMLStreamWriter
{
  /** For each open element: whether it has child elements (its end tag then goes on a line of its own). */
  private final Deque<Boolean> open = new ArrayDeque<Boolean>();
  private boolean written;

  public FormattingXMLStreamWriter(XMLStreamWriter delegate)
  {
    super(delegate);
  }

  private void indent() throws XMLStreamException
  {
    if (!open.isEmpty())
    {
      open.pop();
      open.push(Boolean.TRUE);
    }
    if (written)
      newLine();
    written = true;
  }

  /** A line break and the indent of the open elements. */
  private void newLine() throws XMLStreamException
  {
    StringBuilder text = new StringBuilder("\n");
    for (int i = 0; i < open.size(); i++)
      text.append("  ");
    delegate.writeCharacters(text.toString());
  }

  private void start() throws XMLStreamException
  {
    indent();
    open.push(Boolean.FALSE);
  }

  public void writeStartDocument() throws XMLStreamException { super.writeStartDocument(); written = true; }
  public void writeStartDocument(String version) throws XMLStreamException { super.writeStartDocument(version); written = true; }
  public void writeStartDocument(String encoding, String version) throws XMLStreamException { super.writeStartDocument(encoding, version); written = true; }

  public void writeStartElement(String localName) throws XMLStreamException { start(); super.writeStartElement(localName); }
  public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException { start(); super.writeStartElement(namespaceURI, localName); }
  public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException { start(); super.writeStartElement(prefix, localName, namespaceURI); }
  public void writeEmptyElement(String localName) throws XMLStreamException { indent(); super.writeEmptyElement(localName); }
  public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException { indent(); super.writeEmptyElement(namespaceURI, localName); }
  public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException { indent(); super.writeEmptyElement(prefix, localName, namespaceURI); }
  public void writeComment(String data) throws XMLStreamException { indent(); super.writeComment(data); }

  public void writeEndElement() throws XMLStreamException
  {
    boolean hasChildren = !open.isEmpty() && open.pop();
    if (hasChildren)
      newLine();
    super.writeEndElement();
  }

  public void writeEndDocument() throws XMLStreamException
  {
    while (!open.isEmpty())
      writeEndElement();
    super.writeEndDocument();
  }
}
