// Stand-in for the maker's repository object set bean, written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class ObjectSet implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Object[] objects = new Object[0];

  public Object[] getObjects() { return objects; }
  public void setObjects(Object[] objects) { this.objects = objects; }
}
