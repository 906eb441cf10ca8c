// Stand-in for the maker's MakeConfirmedMaestroCall, written from SCommand's callers: makes a Maestro call under a
// request ID of its own and, when the call fails in transport and the context allows retries, sends it again under
// the same ID (so Maestro does it once) with the server list version reloaded, until the timeout has passed.
package com.dalnonex.common.maestro.utilities;

import java.util.UUID;

import org.apache.commons.logging.Log;
import org.codehaus.xfire.XFireRuntimeException;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.ItemProperty;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.maestro.webservice.PlaceInformation;
import com.dalnonex.common.maestro.webservice.RoutingInformation;
import com.dalnonex.common.maestro.webservice.SeedDataOptions;
import com.dalnonex.common.maestro.webservice.SetItemPropertiesOutput;
import com.dalnonex.common.maestro.webservice.TargetSystemPropertyOverride;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.ws.RepositoryInformation;

public class MakeConfirmedMaestroCall
{
  /** How long a call is retried when the caller gives no timeout (a negative one). */
  private static final long DEFAULT_TIMEOUT = 5000L;
  private static final long RETRY_PAUSE = 1000L;

  private static final MakeConfirmedMaestroCall INSTANCE = new MakeConfirmedMaestroCall();

  private interface Call<T>
  {
    T make(MaestroServiceClient client, RoutingInformation routing, String requestID) throws MaestroFault;
  }

  public static MakeConfirmedMaestroCall get()
  {
    return INSTANCE;
  }

  public String load(Log log, long timeout, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, PlaceInformation place, long compositionID, String startingPlaylistName,
      boolean debug, SeedDataOptions seedDataOptions, boolean validateOnly, String parentInstanceID,
      TargetSystemPropertyOverride[] overrides) throws MaestroFault
  {
    return call(log, timeout, context, repository, info, (client, routing, requestID) -> client.load(requestID, routing,
        info, place, compositionID, startingPlaylistName, debug, seedDataOptions, validateOnly, parentInstanceID,
        overrides));
  }

  public String loadPlaylist(Log log, long timeout, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, PlaceInformation place, long playlistID, SeedDataOptions seedDataOptions)
    throws MaestroFault
  {
    return call(log, timeout, context, repository, info,
        (client, routing, requestID) -> client.loadPlaylist(requestID, routing, info, place, playlistID, seedDataOptions));
  }

  public void play(Log log, long timeout, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, String instanceID, boolean autoUnload, long maxDuration, String resultName,
      String resultDescription) throws MaestroFault
  {
    call(log, timeout, context, repository, info, (client, routing, requestID) -> {
      client.play(requestID, routing, info, instanceID, autoUnload, maxDuration, resultName, resultDescription);
      return null;
    });
  }

  public InstanceStatus getInstanceStatusShort(Log log, long timeout, MaestroCallContext context,
      RepositoryService repository, RepositoryInformation info, String instanceID) throws MaestroFault
  {
    return call(log, timeout, context, repository, info,
        (client, routing, requestID) -> client.getInstanceStatusShort(requestID, routing, info, instanceID));
  }

  public InstanceStatus getInstanceStatus(Log log, long timeout, MaestroCallContext context,
      RepositoryService repository, RepositoryInformation info, String instanceID, boolean includeItems)
    throws MaestroFault
  {
    return call(log, timeout, context, repository, info,
        (client, routing, requestID) -> client.getInstanceStatus(requestID, routing, info, instanceID, includeItems));
  }

  public void unload(Log log, long timeout, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, String instanceID) throws MaestroFault
  {
    call(log, timeout, context, repository, info, (client, routing, requestID) -> {
      client.unload(requestID, routing, info, instanceID);
      return null;
    });
  }

  /** Sent under the caller's request ID, which the caller repeats until the request is COMPLETED. */
  public SetItemPropertiesOutput setItemProperties(Log log, long timeout, MaestroCallContext context,
      RepositoryService repository, RepositoryInformation info, String requestID, String instanceID, String itemName,
      ItemProperty[] properties) throws MaestroFault
  {
    return call(log, timeout, context, repository, info,
        (client, routing, ownID) -> client.setItemProperties(requestID, routing, info, instanceID, itemName, properties));
  }

  private <T> T call(Log log, long timeout, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, Call<T> call) throws MaestroFault
  {
    String requestID = UUID.randomUUID().toString();
    long deadline = System.currentTimeMillis() + ((timeout < 0) ? DEFAULT_TIMEOUT : timeout);
    while (true)
    {
      try
      {
        return call.make(context.getClient(), context.getRoutingInformation(), requestID);
      }
      catch (XFireRuntimeException e)
      {
        if (!context.isRetry() || System.currentTimeMillis() + RETRY_PAUSE > deadline)
          throw e;
        if (log != null)
          log.warn("Maestro call failed, sending it again: " + e.getMessage());
        try
        {
          Thread.sleep(RETRY_PAUSE);
        }
        catch (InterruptedException interrupted)
        {
          Thread.currentThread().interrupt();
          throw e;
        }
        context.refresh(repository, info.getSecurityToken());
      }
    }
  }
}
