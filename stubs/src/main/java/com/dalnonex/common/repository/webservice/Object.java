// Stand-in for the maker's repository object bean, written from SCommand's callers.
// The body travels as XML text; getBodyDOM() parses a copy, setBodyDOM() serializes one.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;
import java.util.Calendar;

import org.w3c.dom.Element;

import com.dalnonex.common.xml.XmlParser;

public class Object implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long id;
  private String type;
  private String path;
  private String name;
  private String description;
  private long ownerID;
  private Calendar created;
  private Calendar lastModified;
  private Attribute[] attributes;
  private String body;
  private Object[] references;

  public long getId() { return id; }
  public void setId(long id) { this.id = id; }

  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  public String getPath() { return path; }
  public void setPath(String path) { this.path = path; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public long getOwnerID() { return ownerID; }
  public void setOwnerID(long ownerID) { this.ownerID = ownerID; }

  public Calendar getCreated() { return created; }
  public void setCreated(Calendar created) { this.created = created; }

  public Calendar getLastModified() { return lastModified; }
  public void setLastModified(Calendar lastModified) { this.lastModified = lastModified; }

  public Attribute[] getAttributes() { return attributes; }
  public void setAttributes(Attribute[] attributes) { this.attributes = attributes; }

  /** The objects this one refers to (type, path, name, id), exported with it as its dependencies. */
  public Object[] getReferences() { return references; }
  public void setReferences(Object[] references) { this.references = references; }

  public String getBodyString() { return body; }
  public void setBodyString(String body) { this.body = body; }

  /** A parsed copy of the body, or null if there is no body. */
  public Element getBodyDOM()
  {
    return (body == null || body.trim().isEmpty()) ? null : new XmlParser(body).getDocumentElement();
  }

  public void setBodyDOM(Element body)
  {
    this.body = (body == null) ? null : XmlParser.toString(body);
  }
}
