// Stand-in for the maker's XPathUtil, written from SCommand's callers: evaluates XPath with javax.xml.xpath.
package com.dalnonex.common.xml;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class XPathUtil
{
  /** The first node the expression selects from the context node, or null. */
  public static Node selectNode(Node context, String expression)
  {
    return selectNode(context, expression, null);
  }

  /** The first node the expression (with prefixes from namespaces) selects from the context node, or null. */
  public static Node selectNode(Node context, String expression, NamespaceMap namespaces)
  {
    XPath xpath = XPathFactory.newInstance().newXPath();
    if (namespaces != null)
      xpath.setNamespaceContext(namespaces);
    try
    {
      return (Node) xpath.evaluate(expression, context, XPathConstants.NODE);
    }
    catch (XPathExpressionException e)
    {
      throw new IllegalArgumentException("Invalid XPath expression " + expression, e);
    }
  }
}
