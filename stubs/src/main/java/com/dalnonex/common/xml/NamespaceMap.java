// Stand-in for the maker's NamespaceMap (prefixes for XPath expressions), written from SCommand's callers.
package com.dalnonex.common.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class NamespaceMap implements NamespaceContext
{
  private final Map<String, String> namespaces = new HashMap<String, String>();

  public void addNamespace(String prefix, String uri)
  {
    namespaces.put(prefix, uri);
  }

  public String getNamespaceURI(String prefix)
  {
    String uri = namespaces.get(prefix);
    return (uri == null) ? XMLConstants.NULL_NS_URI : uri;
  }

  public String getPrefix(String uri)
  {
    for (Map.Entry<String, String> entry : namespaces.entrySet())
      if (entry.getValue().equals(uri))
        return entry.getKey();
    return null;
  }

  public Iterator<String> getPrefixes(String uri)
  {
    String prefix = getPrefix(uri);
    return (prefix == null) ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
  }
}
