// Stand-in for the maker's MonitorSpecRunner, written from SCommand's callers: loads and starts monitor instances
// through the MonitorService, sending a call that fails in transport again (same request ID, so it is done once)
// within the given limits. MonitorLauncher is this under another name.
package com.dalnonex.common.monitor.control;

import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.logging.Log;

import com.dalnonex.common.monitor.webservice.MonitorService;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;
import com.dalnonex.common.xfire.ClientFactory;

public class MonitorSpecRunner
{
  private final MonitorService service;
  private final Log log;
  private final int maxAttempts;
  private final long maxWaitMillis;
  private final long retryIntervalMillis;

  /** log: null for none. */
  public MonitorSpecRunner(MonitorService service, Log log, int maxAttempts, long maxWaitMillis, long retryIntervalMillis)
  {
    this.service = service;
    this.log = log;
    this.maxAttempts = Math.max(1, maxAttempts);
    this.maxWaitMillis = maxWaitMillis;
    this.retryIntervalMillis = retryIntervalMillis;
  }

  /** Loads an instance of the monitor spec and returns its ID; requestID null: a new one. */
  public String load(RoutingInformation routing, RepositoryInformation info, long monitorSpecID, String requestID)
    throws Exception
  {
    String id = (requestID == null) ? UUID.randomUUID().toString() : requestID;
    return call(() -> service.load(id, routing, info, monitorSpecID));
  }

  public void start(RoutingInformation routing, RepositoryInformation info, String instanceID) throws Exception
  {
    String id = UUID.randomUUID().toString();
    call(() -> {
      service.start(id, routing, info, instanceID);
      return null;
    });
  }

  private <T> T call(Supplier<T> request) throws InterruptedException
  {
    return ClientFactory.retry(request, maxAttempts, maxWaitMillis, retryIntervalMillis,
        (log == null) ? null : e -> log.warn("Monitor call failed, sending it again: " + e.getMessage()));
  }
}
