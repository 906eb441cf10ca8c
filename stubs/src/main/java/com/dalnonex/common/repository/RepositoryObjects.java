// Stand-in for the maker's RepositoryObjects, written from SCommand's callers.
package com.dalnonex.common.repository;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.dalnonex.common.repository.webservice.Object;

public class RepositoryObjects
{
  /** The name to show for an object: the text of its body's DisplayName element if set, else its name. */
  public static String getDisplayName(Object object, String objectType)
  {
    Element body = object.getBodyDOM();
    if (body != null)
    {
      for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling())
      {
        String localName = (child.getLocalName() == null) ? child.getNodeName() : child.getLocalName();
        if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals("DisplayName")
            && !child.getTextContent().trim().isEmpty())
          return child.getTextContent().trim();
      }
    }
    return object.getName();
  }
}
