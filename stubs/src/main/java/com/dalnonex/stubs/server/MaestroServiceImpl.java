// Stand-in for Concerto's Maestro: loads the compositions and playlists stored in the repository into instances, plays
// them and records their results in the results service. Not the real server.
//
// What a play yields is what the stored composition says, in its body:
//
//   <Composition playTime="2000">
//     <Container name="Login" count="10" errors="1" responseTime="120" duration="1500" bytesSent="512"
//         bytesReceived="2048"/>
//     <Container name="Search" count="5" responseTime="300"/>
//   </Composition>
//
// playTime: how long a play lasts, in ms (default 2000). Per container (name required, the other attributes are whole
// numbers, 0 by default, count 1): count, how many times it plays; errors, how many of these plays fail; and what each
// play takes or moves: responseTime and duration in ms, bytesSent and bytesReceived. The result then holds, for the
// container: CountStarted = ResponseCount = count, CountCompleted = count - errors, TotalErrors = errors,
// MinResponseTime = MaxResponseTime = Percentile90 = responseTime, TotalResponseTime = responseTime x count,
// MinPageEffectiveDuration = MaxPageEffectiveDuration = duration, PageEffectiveDuration = duration x count,
// TotalBytesSent = bytesSent x count, TotalBytesReceived = bytesReceived x count. A stopped or aborted play yields no
// figures.
//
// A playlist's body names the compositions it plays, one after the other:
//
//   <Playlist><Composition name="/Tests/Login"/><Composition name="/Tests/Search"/></Playlist>
package com.dalnonex.stubs.server;

import com.dalnonex.common.maestro.webservice.AsyncRequestStatus;
import com.dalnonex.common.maestro.webservice.GlobalStatus;
import com.dalnonex.common.maestro.webservice.InstanceResult;
import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatusDetails;
import com.dalnonex.common.maestro.webservice.ItemProperty;
import com.dalnonex.common.maestro.webservice.ItemPropertyType;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.maestro.webservice.PlaceInformation;
import com.dalnonex.common.maestro.webservice.ResultStatistics;
import com.dalnonex.common.maestro.webservice.RoutingInformation;
import com.dalnonex.common.maestro.webservice.SeedDataOption;
import com.dalnonex.common.maestro.webservice.SeedDataOptions;
import com.dalnonex.common.maestro.webservice.SetItemPropertiesOutput;
import com.dalnonex.common.maestro.webservice.StopType;
import com.dalnonex.common.maestro.webservice.TargetSystemPropertyOverride;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.ws.RepositoryInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * The Maestro of the stand-in server. A load makes an instance that is Loading for a moment, then Loaded (or Failed,
 * the reason in its summary); a play makes it Playing, begins its result, and when the play time has passed it is
 * Completed and the result holds what the composition yields. Stop and abort end a play early (Stopped, Aborted);
 * unloading (which the end of a play started with autoUnload also does) takes the instance out of the global status
 * and leaves it answering status calls only, in its end state (or Unloaded, if it had not played). A playlist plays its
 * compositions one after another, each as an instance of its own whose result is a child of the playlist's result.
 * Seed data options, target system property overrides and item properties are recorded on the instance and kept with
 * its result, as attributes "seedData.&lt;name&gt;", "override.&lt;property&gt;",
 * "systemProperty.&lt;item&gt;/&lt;property&gt;" and "customProperty.&lt;item&gt;/&lt;property&gt;". A call sent again with
 * the same request ID is done once; setItemProperties is PENDING when first sent and done when sent again.
 */
public class MaestroServiceImpl implements MaestroServiceClient {

  /** How long an instance is Loading. */
  static final long LOAD_TIME = 500L;

  private static final String LOADING = "Loading";
  private static final String LOADED = "Loaded";
  private static final String PLAYING = "Playing";
  private static final String COMPLETED = "Completed";
  private static final String STOPPED = "Stopped";
  private static final String ABORTED = "Aborted";
  private static final String FAILED = "Failed";
  private static final String UNLOADED = "Unloaded";

  private final MaestroRepository repository;
  private final ResultsServiceImpl results;
  private final Map<String, MaestroInstance> instances = new LinkedHashMap<String, MaestroInstance>();
  private final Map<String, java.lang.Object> requests = new LinkedHashMap<String, java.lang.Object>() {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, java.lang.Object> eldest) {
      return size() > 10000;
    }
  };
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
    Thread thread = new Thread(task, "Maestro timer");
    thread.setDaemon(true);
    return thread;
  });
  private long nextID = 1;
  private boolean draining;

  /**
   * Creates a Maestro holding no instances.
   *
   * @param repository the repository the compositions are stored in.
   * @param results the results service the plays record their results in.
   */
  MaestroServiceImpl(MaestroRepository repository, ResultsServiceImpl results) {
    this.repository = repository;
    this.results = results;
  }

  @Override
  public String load(String requestID, RoutingInformation routing, RepositoryInformation info, PlaceInformation place,
      long compositionID, String startingPlaylistName, boolean debug, SeedDataOptions seedDataOptions,
      boolean validateOnly) throws MaestroFault {
    return load(requestID, routing, info, place, compositionID, startingPlaylistName, debug, seedDataOptions,
        validateOnly, null, null);
  }

  @Override
  public synchronized String load(String requestID, RoutingInformation routing, RepositoryInformation info,
      PlaceInformation place, long compositionID, String startingPlaylistName, boolean debug,
      SeedDataOptions seedDataOptions, boolean validateOnly, String parentInstanceID,
      TargetSystemPropertyOverride[] overrides) throws MaestroFault {
    if (requestID != null && requests.get(requestID) instanceof String) {
      return (String) requests.get(requestID);
    }
    MaestroRepository.Caller caller = caller(info);
    checkNotDraining();
    Object stored = repository.byId(caller, "composition", compositionID);
    MaestroInstance instance = new MaestroInstance(Long.toString(nextID++), caller,
        (stored == null) ? "/Composition " + compositionID : MaestroRepository.fullName(stored));
    try {
      if (stored == null) {
        throw new IllegalArgumentException("There is no composition with ID " + compositionID);
      }
      instance.composition = MaestroComposition.read(stored);
      recordSeedData(instance, seedDataOptions);
      for (TargetSystemPropertyOverride override : (overrides == null) ? new TargetSystemPropertyOverride[0]
          : overrides) {
        instance.settings.put("override." + override.getProperty().getPropertyName(),
            ((override.getValue() == null) ? "" : override.getValue().getValueText())
                + (override.isPropagate() ? " (propagated)" : ""));
      }
    } catch (IllegalArgumentException e) {
      instance.failure = e.getMessage();
    }
    return startLoading(requestID, instance);
  }

  @Override
  public synchronized String loadPlaylist(String requestID, RoutingInformation routing, RepositoryInformation info,
      PlaceInformation place, long playlistID, SeedDataOptions seedDataOptions) throws MaestroFault {
    if (requestID != null && requests.get(requestID) instanceof String) {
      return (String) requests.get(requestID);
    }
    MaestroRepository.Caller caller = caller(info);
    checkNotDraining();
    Object stored = repository.byId(caller, "playlist", playlistID);
    MaestroInstance instance = new MaestroInstance(Long.toString(nextID++), caller,
        (stored == null) ? "/Playlist " + playlistID : MaestroRepository.fullName(stored));
    instance.compositions = new ArrayList<MaestroComposition>();
    try {
      if (stored == null) {
        throw new IllegalArgumentException("There is no playlist with ID " + playlistID);
      }
      for (Element named : MaestroComposition.children(MaestroComposition.body(stored, "Playlist"), "Composition")) {
        String name = named.getAttribute("name");
        Object composition = name.isEmpty() ? null : repository.byName(caller, "composition", name);
        if (composition == null) {
          throw new IllegalArgumentException("Playlist " + instance.fullName + " names a composition that is not "
              + "in the repository: " + (name.isEmpty() ? "(no name)" : name));
        }
        instance.compositions.add(MaestroComposition.read(composition));
      }
      if (instance.compositions.isEmpty()) {
        throw new IllegalArgumentException("Playlist " + instance.fullName + " names no composition");
      }
      recordSeedData(instance, seedDataOptions);
    } catch (IllegalArgumentException e) {
      instance.failure = e.getMessage();
    }
    return startLoading(requestID, instance);
  }

  @Override
  public synchronized void play(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID, boolean autoUnload, long maxDuration, String resultName, String resultDescription)
    throws MaestroFault {
    if (seen(requestID)) {
      return;
    }
    MaestroInstance instance = find(info, instanceID, true);
    if (!instance.state.equals(LOADED)) {
      throw new MaestroFault("Maestro.InstanceNotLoaded",
          "Instance " + instanceID + " is " + instance.state + ": only a loaded instance plays");
    }
    instance.resultID = results.begin(instance.caller, instance.fullName, resultName, resultDescription, -1L,
        instance.settings);
    instance.resultName = results.name(instance.resultID);
    instance.autoUnload = autoUnload;
    instance.state = PLAYING;
    instance.playStart = System.currentTimeMillis();
    instance.summary = "Playing " + instance.fullName;
    remember(requestID);
    if (instance.composition != null) {
      instance.timer = later(instance.composition.getPlayTime(), () -> complete(instance));
    } else {
      playNext(instance);
    }
  }

  @Override
  public synchronized InstanceStatus getInstanceStatusShort(String requestID, RoutingInformation routing,
      RepositoryInformation info, String instanceID) throws MaestroFault {
    return status(find(info, instanceID, false), false);
  }

  @Override
  public synchronized InstanceStatus getInstanceStatus(String requestID, RoutingInformation routing,
      RepositoryInformation info, String instanceID, boolean includeItems) throws MaestroFault {
    return status(find(info, instanceID, false), true);
  }

  @Override
  public synchronized SetItemPropertiesOutput setItemProperties(String requestID, RoutingInformation routing,
      RepositoryInformation info, String instanceID, String itemName, ItemProperty[] properties) throws MaestroFault {
    MaestroInstance instance = find(info, instanceID, true);
    java.lang.Object earlier = (requestID == null) ? null : requests.get(requestID);
    if (earlier instanceof SetItemPropertiesOutput) {
      return (SetItemPropertiesOutput) earlier;
    }
    SetItemPropertiesOutput output = new SetItemPropertiesOutput();
    output.setConfirmationID(requestID);
    if (requestID != null && earlier == null) {
      requests.put(requestID, Boolean.FALSE);
      output.setAsyncRequestStatus(AsyncRequestStatus.PENDING);
      return output;
    }
    if (!instance.state.equals(LOADED)) {
      throw new MaestroFault("Maestro.InstanceNotLoaded",
          "Instance " + instanceID + " is " + instance.state + ": properties are set on a loaded instance");
    }
    ItemProperty[] set = (properties == null) ? new ItemProperty[0] : properties;
    MaestroFault[][] faults = new MaestroFault[set.length][];
    String item = (itemName == null) ? "" : itemName;
    boolean known = instance.composition.hasItem(item);
    for (int i = 0; i < set.length; i++) {
      ItemProperty property = set[i];
      if (!known) {
        faults[i] = new MaestroFault[] { new MaestroFault("Maestro.InvalidItemName." + item,
            instance.fullName + " has no item named " + item) };
      } else if (property == null || property.getName() == null || property.getName().isEmpty()) {
        faults[i] = new MaestroFault[] { new MaestroFault("Maestro.InvalidPropertyName",
            "A property set on " + item + " has no name") };
      } else {
        String kind = (property.getPropertyType() == ItemPropertyType.CUSTOM) ? "customProperty." : "systemProperty.";
        instance.settings.put(kind + RepositoryNames.join(item, property.getName()),
            (property.getPropertyValue() == null) ? "" : property.getPropertyValue().getValueText());
      }
    }
    output.setAsyncRequestStatus(AsyncRequestStatus.COMPLETED);
    output.setFaults(faults);
    if (requestID != null) {
      requests.put(requestID, output);
    }
    return output;
  }

  @Override
  public synchronized void stop(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID, StopType stopType) throws MaestroFault {
    halt(find(info, instanceID, true), STOPPED);
  }

  @Override
  public synchronized void abort(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID) throws MaestroFault {
    halt(find(info, instanceID, true), ABORTED);
  }

  @Override
  public synchronized void unload(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID) throws MaestroFault {
    MaestroInstance instance = find(info, instanceID, false);
    if (seen(requestID) || instance.unloaded) {
      return;
    }
    halt(instance, instance.state.equals(PLAYING) ? STOPPED : UNLOADED);
    unload(instance);
    remember(requestID);
  }

  @Override
  public synchronized GlobalStatus getGlobalStatus(String requestID, RoutingInformation routing,
      RepositoryInformation info, PlaceInformation place, boolean includeDetails, boolean includeUnloaded)
    throws MaestroFault {
    MaestroRepository.Caller caller = caller(info);
    List<InstanceStatus> list = new ArrayList<InstanceStatus>();
    for (MaestroInstance instance : instances.values()) {
      if (instance.caller.getTenant().equals(caller.getTenant())
          && (includeUnloaded || !instance.unloaded)) {
        list.add(status(instance, includeDetails));
      }
    }
    GlobalStatus status = new GlobalStatus();
    status.setInstanceStatusList(list.toArray(new InstanceStatus[0]));
    return status;
  }

  @Override
  public synchronized void drain(String requestID, RoutingInformation routing, RepositoryInformation info,
      PlaceInformation place, boolean drainOn) throws MaestroFault {
    caller(info);
    draining = drainOn;
  }

  //
  // loading
  //

  private String startLoading(String requestID, MaestroInstance instance) {
    instance.state = LOADING;
    instance.summary = "Loading " + instance.fullName;
    instances.put(instance.id, instance);
    instance.timer = later(LOAD_TIME, () -> {
      if (instance.state.equals(LOADING)) {
        instance.state = (instance.failure == null) ? LOADED : FAILED;
        instance.summary = (instance.failure == null) ? "Loaded " + instance.fullName : instance.failure;
      }
    });
    if (requestID != null) {
      requests.put(requestID, instance.id);
    }
    return instance.id;
  }

  private void recordSeedData(MaestroInstance instance, SeedDataOptions options) {
    for (SeedDataOption option : (options == null || options.getOptions() == null) ? new SeedDataOption[0]
        : options.getOptions()) {
      Object seedData = repository.byId(instance.caller, "seeddata", option.getObjectID());
      if (seedData == null) {
        throw new IllegalArgumentException("There is no seed data with ID " + option.getObjectID());
      }
      instance.settings.put("seedData." + MaestroRepository.fullName(seedData),
          (option.getDecryptionKey() == null) ? "no decryption key" : "decryption key given");
    }
  }

  private void checkNotDraining() throws MaestroFault {
    if (draining) {
      throw new MaestroFault("Maestro.Draining", "Maestro is draining: it loads no new instances");
    }
  }

  //
  // playing
  //

  /** Plays the next composition of a playing playlist, or completes the playlist when all have played. */
  private void playNext(MaestroInstance playlist) {
    if (playlist.played >= playlist.compositions.size()) {
      long totalTime = 0L;
      for (MaestroInstance child : playlist.children) {
        totalTime += child.totalTime;
      }
      playlist.totalTime = totalTime;
      end(playlist, COMPLETED, playlist.fullName + " completed: " + playlist.compositions.size()
          + " compositions played, " + results.totalErrors(playlist.resultID) + " errors", null);
      return;
    }
    MaestroComposition composition = playlist.compositions.get(playlist.played++);
    long resultID;
    try {
      resultID = results.begin(playlist.caller, composition.getFullName(), null, null, playlist.resultID,
          playlist.settings);
    } catch (RuntimeException e) {
      end(playlist, FAILED, playlist.fullName + " failed: the result of " + composition.getFullName()
          + " could not be recorded: " + e.getMessage(), null);
      return;
    }
    MaestroInstance child = new MaestroInstance(Long.toString(nextID++), playlist.caller, composition.getFullName());
    child.composition = composition;
    child.parent = playlist;
    child.startingPlaylistName = playlist.fullName;
    child.settings.putAll(playlist.settings);
    child.state = PLAYING;
    child.playStart = System.currentTimeMillis();
    child.summary = "Playing " + child.fullName + " in " + playlist.fullName;
    child.resultID = resultID;
    child.resultName = results.name(child.resultID);
    instances.put(child.id, child);
    playlist.children.add(child);
    child.timer = later(composition.getPlayTime(), () -> complete(child));
  }

  /** Ends a composition's play that lasted its play time. */
  private void complete(MaestroInstance instance) {
    if (!instance.state.equals(PLAYING)) {
      return;
    }
    long plays = 0L;
    long errors = 0L;
    for (ResultsFigures container : instance.composition.getContainers()) {
      plays += container.getCount();
      errors += container.getErrors();
    }
    instance.totalTime = instance.composition.getPlayTime();
    end(instance, COMPLETED, instance.fullName + " completed: " + instance.composition.getContainers().size()
        + " containers played " + plays + " times, " + errors + " errors", instance.composition.getContainers());
  }

  /** Stops, aborts or unloads an instance; an instance that has ended already stays as it is. */
  private void halt(MaestroInstance instance, String state) {
    if (instance.state.equals(LOADING) || instance.state.equals(LOADED)) {
      cancel(instance);
      instance.state = state;
      instance.summary = instance.fullName + " was " + state.toLowerCase() + " before it played";
    } else if (instance.state.equals(PLAYING)) {
      long elapsed = System.currentTimeMillis() - instance.playStart;
      end(instance, state, instance.fullName + " was " + state.toLowerCase() + " after " + elapsed + " ms", null);
    }
  }

  /**
   * Ends a play: the instance takes the end state, its result ends, and what follows happens (the playlist goes on
   * or ends with it, or the instance unloads itself).
   */
  private void end(MaestroInstance instance, String state, String summary, List<ResultsFigures> figures) {
    if (!instance.state.equals(PLAYING)) {
      return;
    }
    cancel(instance);
    MaestroInstance current = instance.current();
    instance.state = state;
    instance.summary = summary;
    if (!state.equals(COMPLETED)) {
      instance.totalTime = System.currentTimeMillis() - instance.playStart;
      if (current != null) {
        end(current, state, current.fullName + " was " + state.toLowerCase() + " with " + instance.fullName, null);
      }
    }
    results.end(instance.resultID, state, summary, instance.totalTime,
        (figures == null) ? Collections.<ResultsFigures>emptyList() : figures);
    MaestroInstance playlist = instance.parent;
    if (playlist != null) {
      unload(instance);
      if (playlist.state.equals(PLAYING)) {
        if (state.equals(COMPLETED)) {
          playNext(playlist);
        } else {
          end(playlist, state, playlist.fullName + " ended: " + summary, null);
        }
      }
    } else if (instance.autoUnload) {
      unload(instance);
    }
  }

  private void unload(MaestroInstance instance) {
    cancel(instance);
    instance.unloaded = true;
  }

  private void cancel(MaestroInstance instance) {
    if (instance.timer != null) {
      instance.timer.cancel(false);
    }
    instance.timer = null;
  }

  /** Runs a task under this Maestro's lock after some time. */
  private ScheduledFuture<?> later(long millis, Runnable task) {
    return timer.schedule(() -> {
      synchronized (MaestroServiceImpl.this) {
        try {
          task.run();
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
    }, millis, TimeUnit.MILLISECONDS);
  }

  //
  // status
  //

  private InstanceStatus status(MaestroInstance instance, boolean details) {
    InstanceStatus status = new InstanceStatus();
    status.setInstanceID(instance.id);
    status.setName(RepositoryNames.getObjectName(instance.fullName));
    status.setCurrentState(instance.state);
    status.setSummary(instance.summary);
    status.setStatusText(instance.state);
    status.setResultID(instance.resultID);
    status.setResultName(instance.resultName);
    status.setStartingUserName(instance.caller.getUserName());
    status.setStartingPlaylistName(instance.startingPlaylistName);
    InstanceStatusDetails statusDetails = new InstanceStatusDetails();
    statusDetails.setPath(RepositoryNames.getFolderPath(instance.fullName));
    if (details) {
      statusDetails.setTotalTime(instance.state.equals(PLAYING)
          ? System.currentTimeMillis() - instance.playStart : instance.totalTime);
      ResultStatistics statistics = new ResultStatistics();
      long errors = (instance.resultID == -1L) ? 0L : results.totalErrors(instance.resultID);
      statistics.setTotalErrors(errors);
      statistics.setHasErrors(errors > 0);
      InstanceResult result = new InstanceResult();
      result.setStatistics(statistics);
      statusDetails.setResult(result);
    }
    status.setDetails(statusDetails);
    return status;
  }

  //
  // callers, instances and requests
  //

  private MaestroRepository.Caller caller(RepositoryInformation info) throws MaestroFault {
    try {
      return repository.caller((info == null) ? null : info.getSecurityToken());
    } catch (IllegalArgumentException e) {
      throw new MaestroFault("Maestro.Security.InvalidToken", e.getMessage());
    }
  }

  /**
   * Gets the caller's instance of the ID; a fault with ID "Maestro.Intercom.InvalidInstanceID.&lt;id&gt;" if there is
   * none (or, when loaded is true, if it is unloaded).
   */
  private MaestroInstance find(RepositoryInformation info, String instanceID, boolean loaded) throws MaestroFault {
    MaestroRepository.Caller caller = caller(info);
    MaestroInstance instance = (instanceID == null) ? null : instances.get(instanceID);
    if (instance == null || !instance.caller.getTenant().equals(caller.getTenant())
        || (loaded && instance.unloaded)) {
      throw invalidInstance(instanceID);
    }
    return instance;
  }

  private static MaestroFault invalidInstance(String instanceID) {
    return new MaestroFault("Maestro.Intercom.InvalidInstanceID." + instanceID,
        "There is no loaded instance with ID " + instanceID);
  }

  /** Whether a request was done already (a null request ID never was). */
  private boolean seen(String requestID) {
    return requestID != null && requests.containsKey(requestID);
  }

  /** Remembers that a request was done. */
  private void remember(String requestID) {
    if (requestID != null) {
      requests.put(requestID, Boolean.TRUE);
    }
  }

  /** A loaded composition or playlist. */
  private static final class MaestroInstance {
    private final String id;
    private final MaestroRepository.Caller caller;
    private final String fullName;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private MaestroComposition composition;
    private List<MaestroComposition> compositions;
    private final List<MaestroInstance> children = new ArrayList<MaestroInstance>();
    private int played;
    private MaestroInstance parent;
    private String state;
    private boolean unloaded;
    private String summary;
    private String failure;
    private String startingPlaylistName;
    private boolean autoUnload;
    private long playStart;
    private long totalTime;
    private long resultID = -1L;
    private String resultName;
    private ScheduledFuture<?> timer;

    private MaestroInstance(String id, MaestroRepository.Caller caller, String fullName) {
      this.id = id;
      this.caller = caller;
      this.fullName = fullName;
    }

    /** The composition a playing playlist plays now, or null. */
    private MaestroInstance current() {
      if (children.isEmpty()) {
        return null;
      }
      MaestroInstance last = children.get(children.size() - 1);
      return last.state.equals(PLAYING) ? last : null;
    }
  }
}
