// Stand-in for the maker's MaestroResponseParser, written from SCommand's callers: waits for an asynchronous load
// (the instance a load started) to end, polling the instance's state. InstanceLoader is this under another name.
package com.dalnonex.common.maestro.utilities;

import org.apache.commons.logging.Log;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.ws.RepositoryInformation;

public class MaestroResponseParser
{
  /**
   * Polls every pollInterval ms the instance that load returned (asyncContext) while it is Loading, running onPoll
   * (null: nothing) between polls, and returns its ID once loaded. If the load failed, timeoutMillis (null: none)
   * passed or the wait was interrupted, throws a MaestroFault when throwOnFailure, else returns null.
   */
  public static String waitForAsyncResult(Log log, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, int pollInterval, boolean throwOnFailure, String asyncContext, Long timeoutMillis,
      Runnable onPoll) throws MaestroFault
  {
    long deadline = (timeoutMillis == null) ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutMillis;
    while (true)
    {
      InstanceStatus status =
          MakeConfirmedMaestroCall.get().getInstanceStatusShort(log, -1L, context, repository, info, asyncContext);
      MaestroFault fault = null;
      if ("Failed".equals(status.getCurrentState()))
        fault = new MaestroFault("Maestro.LoadFailed", status.getSummary());
      else if (!"Loading".equals(status.getCurrentState()))
        return asyncContext;
      else if (System.currentTimeMillis() + pollInterval > deadline)
        fault = new MaestroFault("Maestro.LoadTimeout", "Instance " + asyncContext + " did not load in time");
      else
      {
        if (log != null)
          log.debug("Waiting for instance " + asyncContext + " to load");
        if (onPoll != null)
          onPoll.run();
        try
        {
          Thread.sleep(pollInterval);
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          fault = new MaestroFault("Maestro.LoadInterrupted",
              "Interrupted while waiting for " + asyncContext + " to load");
        }
      }
      if (fault != null)
      {
        if (throwOnFailure)
          throw fault;
        return null;
      }
    }
  }
}
