// Stand-in for the maker's FormattingXmlStreamWriter, written from SCommand's callers: FormattingXMLStreamWriter under another name.
package com.dalnonex.common.xml;

import javax.xml.stream.XMLStreamWriter;

import com.dalnonex.common.util.FormattingXMLStreamWriter;

public class FormattingXmlStreamWriter extends FormattingXMLStreamWriter
{
  public FormattingXmlStreamWriter(XMLStreamWriter delegate)
  {
    super(delegate);
  }
}
