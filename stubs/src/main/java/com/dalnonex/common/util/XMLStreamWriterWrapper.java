// Stand-in for the maker's XMLStreamWriterWrapper, written from SCommand's callers: DelegatingXMLStreamWriter under another name.
package com.dalnonex.common.util;

import javax.xml.stream.XMLStreamWriter;

public class XMLStreamWriterWrapper extends DelegatingXMLStreamWriter
{
  public XMLStreamWriterWrapper(XMLStreamWriter delegate)
  {
    super(delegate);
  }
}
