// Stand-in for the maker's ImportResult bean (the outcome for one imported object), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class ImportResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String type;
  private String path;
  private String name;
  private long id;
  private String message;

  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  public String getPath() { return path; }
  public void setPath(String path) { this.path = path; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public long getId() { return id; }
  public void setId(long id) { this.id = id; }

  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }
}
