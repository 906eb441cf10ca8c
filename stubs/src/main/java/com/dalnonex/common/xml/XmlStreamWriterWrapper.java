// Stand-in for the maker's XmlStreamWriterWrapper, written from SCommand's callers: DelegatingXMLStreamWriter under another name.
package com.dalnonex.common.xml;

import javax.xml.stream.XMLStreamWriter;

import com.dalnonex.common.util.DelegatingXMLStreamWriter;

public class XmlStreamWriterWrapper extends DelegatingXMLStreamWriter
{
  public XmlStreamWriterWrapper(XMLStreamWriter delegate)
  {
    super(delegate);
  }
}
