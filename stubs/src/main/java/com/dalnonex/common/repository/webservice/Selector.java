// Stand-in for the maker's Selector bean (which objects getList returns), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;
import java.util.Calendar;

public class Selector implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String objectType;
  private String path;
  private long ownerID;
  private Calendar modifiedBefore;
  private Filter[] filters;
  private Sort[] sortBy;

  /** Null for any type. */
  public String getObjectType() { return objectType; }
  public void setObjectType(String objectType) { this.objectType = objectType; }

  /** Folder path; objects in it and in its subfolders match. Null for any folder. */
  public String getPath() { return path; }
  public void setPath(String path) { this.path = path; }

  /** Owner's id; 0 for any owner. */
  public long getOwnerID() { return ownerID; }
  public void setOwnerID(long ownerID) { this.ownerID = ownerID; }

  public Calendar getModifiedBefore() { return modifiedBefore; }
  public void setModifiedBefore(Calendar modifiedBefore) { this.modifiedBefore = modifiedBefore; }

  public Filter[] getFilters() { return filters; }
  public void setFilters(Filter[] filters) { this.filters = filters; }

  public Sort[] getSortBy() { return sortBy; }
  public void setSortBy(Sort[] sortBy) { this.sortBy = sortBy; }
}
