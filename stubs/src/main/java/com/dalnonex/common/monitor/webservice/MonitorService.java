// Stand-in for the maker's monitor service interface, written from SCommand's callers.
// A call sent again with the same request ID is a retry of the first and is done once (null: no retries).
package com.dalnonex.common.monitor.webservice;

import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;

public interface MonitorService
{
  /** Loads a monitor instance of the monitor spec and returns its ID. */
  String load(String requestID, RoutingInformation routing, RepositoryInformation repository, long monitorSpecID);

  /** Starts a loaded monitor instance. */
  void start(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID);

  /** Stops and unloads a monitor instance. */
  void unload(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID);

  /** Stops and unloads every instance of the monitor spec, on every server. */
  void stopAllGlobal(RoutingInformation routing, RepositoryInformation repository, long monitorSpecID);

  /** The monitor instances running, per monitor service. */
  GlobalStatus getGlobalStatus(RepositoryInformation repository);
}
