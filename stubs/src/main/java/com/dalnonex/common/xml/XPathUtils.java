// Stand-in for the maker's XPathUtils, written from SCommand's callers: XPathUtil under another name.
package com.dalnonex.common.xml;

import org.w3c.dom.Node;

public class XPathUtils
{
  public static Node selectNode(Node context, String expression, NamespaceMap namespaces)
  {
    return XPathUtil.selectNode(context, expression, namespaces);
  }
}
