// Stand-in for the maker's ImportResult bean (the outcome for one imported object), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class ImportResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String type;
  private String message;

  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }
}
