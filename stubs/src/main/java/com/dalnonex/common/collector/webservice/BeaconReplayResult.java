// Stand-in for the maker's BeaconReplayResult bean, written from SCommand's callers.
package com.dalnonex.common.collector.webservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class BeaconReplayResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long totalBeacons;
  private ArrayList<String> files = new ArrayList<String>();

  public long getTotalBeacons() { return totalBeacons; }
  public void setTotalBeacons(long totalBeacons) { this.totalBeacons = totalBeacons; }

  /** The files the replayed beacons were written into. */
  public Collection<String> getFiles() { return files; }
  public void setFiles(Collection<String> files) { this.files = (files == null) ? null : new ArrayList<String>(files); }
}
