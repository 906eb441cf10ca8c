// Stand-in for the maker's XmlParser, written from SCommand's callers: parses XML text into a DOM.
package com.dalnonex.common.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser
{
  private final Document document;

  /** Parses the text (namespace aware); malformed XML gives an IllegalArgumentException. */
  public XmlParser(String xml)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Not well-formed XML: " + e.getMessage(), e);
    }
  }

  public Element getDocumentElement()
  {
    return document.getDocumentElement();
  }

  /** The XML text of a node, without an XML declaration. */
  public static String toString(Node node)
  {
    try
    {
      StringWriter out = new StringWriter();
      javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(node), new StreamResult(out));
      return out.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
