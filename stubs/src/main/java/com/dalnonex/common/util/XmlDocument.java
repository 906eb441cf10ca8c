// Stand-in for the maker's XmlDocument, written from SCommand's callers: XmlParser under another name.
package com.dalnonex.common.util;

import com.dalnonex.common.xml.XmlParser;

public class XmlDocument extends XmlParser
{
  public XmlDocument(String xml)
  {
    super(xml);
  }
}
