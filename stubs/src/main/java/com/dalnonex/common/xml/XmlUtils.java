// Stand-in for the maker's XmlUtils, written from SCommand's callers: XPathUtil under another name.
package com.dalnonex.common.xml;

import org.w3c.dom.Node;

public class XmlUtils
{
  public static Node findNode(Node context, String expression, NamespaceMap namespaces)
  {
    return XPathUtil.selectNode(context, expression, namespaces);
  }
}
