// Stand-in for the maker's collector service interface, written from SCommand's callers.
package com.dalnonex.common.collector.webservice;

import java.util.Calendar;

public interface CollectorService
{
  /** Replays the beacons collected for the API key between the two dates. */
  BeaconReplayResult replayBeacons(String apiKey, Calendar from, Calendar to);
}
