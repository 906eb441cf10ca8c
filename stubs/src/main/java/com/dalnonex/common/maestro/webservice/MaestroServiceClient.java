// Stand-in for the maker's Maestro service interface, written from SCommand's callers.
// Every call takes a request ID first: a call sent again with the same ID is a retry of the first and is done once
// (MakeConfirmedMaestroCall sends one); null when the caller makes no retries.
package com.dalnonex.common.maestro.webservice;

import com.dalnonex.common.ws.RepositoryInformation;

public interface MaestroServiceClient
{
  /**
   * Starts loading a composition and returns the new instance's ID; the instance is in state Loading until the
   * load ends (Loaded, or Failed with the reason as its summary).
   */
  String load(String requestID, RoutingInformation routing, RepositoryInformation repository, PlaceInformation place,
      long compositionID, String startingPlaylistName, boolean debug, SeedDataOptions seedDataOptions,
      boolean validateOnly) throws MaestroFault;

  /** As the load above, with the instance's parent instance (null: none) and overrides of target system properties. */
  String load(String requestID, RoutingInformation routing, RepositoryInformation repository, PlaceInformation place,
      long compositionID, String startingPlaylistName, boolean debug, SeedDataOptions seedDataOptions,
      boolean validateOnly, String parentInstanceID, TargetSystemPropertyOverride[] overrides) throws MaestroFault;

  /** Starts loading a playlist, as load does. */
  String loadPlaylist(String requestID, RoutingInformation routing, RepositoryInformation repository,
      PlaceInformation place, long playlistID, SeedDataOptions seedDataOptions) throws MaestroFault;

  /**
   * Plays a loaded instance, making a result named resultName (null: a default name). With autoUnload the instance
   * unloads itself when it ends; maxDuration (ms, -1: none) stops it when reached.
   */
  void play(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID,
      boolean autoUnload, long maxDuration, String resultName, String resultDescription) throws MaestroFault;

  /** The instance's status without its details. */
  InstanceStatus getInstanceStatusShort(String requestID, RoutingInformation routing, RepositoryInformation repository,
      String instanceID) throws MaestroFault;

  /** The instance's status with its details (and, with includeItems, those of its items). */
  InstanceStatus getInstanceStatus(String requestID, RoutingInformation routing, RepositoryInformation repository,
      String instanceID, boolean includeItems) throws MaestroFault;

  /**
   * Sets properties on the named item of a loaded instance. Asynchronous: the caller sends the request again, with
   * the same request ID, until the output is COMPLETED.
   */
  SetItemPropertiesOutput setItemProperties(String requestID, RoutingInformation routing,
      RepositoryInformation repository, String instanceID, String itemName, ItemProperty[] properties)
    throws MaestroFault;

  void stop(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID,
      StopType stopType) throws MaestroFault;

  void abort(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID)
    throws MaestroFault;

  /** Unloads an instance; a fault with ID "Maestro.Intercom.InvalidInstanceID.<id>" if there is none. */
  void unload(String requestID, RoutingInformation routing, RepositoryInformation repository, String instanceID)
    throws MaestroFault;

  /** The instances held (with details if includeDetails; also the unloaded ones if includeUnloaded). */
  GlobalStatus getGlobalStatus(String requestID, RoutingInformation routing, RepositoryInformation repository,
      PlaceInformation place, boolean includeDetails, boolean includeUnloaded) throws MaestroFault;

  /** Turns drain mode (no new loads accepted) on or off. */
  void drain(String requestID, RoutingInformation routing, RepositoryInformation repository, PlaceInformation place,
      boolean drainOn) throws MaestroFault;
}
