// Stand-in for the maker's SeedDataOption bean (a seed data object and the key that decrypts it), written from
// SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class SeedDataOption implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long objectID;
  private String decryptionKey;

  public long getObjectID() { return objectID; }
  public void setObjectID(long objectID) { this.objectID = objectID; }

  public String getDecryptionKey() { return decryptionKey; }
  public void setDecryptionKey(String decryptionKey) { this.decryptionKey = decryptionKey; }
}
