// Stand-in for the Concerto monitor service: monitor instances made from the monitor specs stored in the repository,
// kept in memory. Not the real server.
package com.dalnonex.stubs.server;

import com.dalnonex.common.monitor.webservice.GlobalStatus;
import com.dalnonex.common.monitor.webservice.InstanceStatus;
import com.dalnonex.common.monitor.webservice.MonitorService;
import com.dalnonex.common.monitor.webservice.ServiceStatus;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The monitor service of the stand-in server, the one service of its kind. A load makes an instance of a stored
 * "monitorspec" object, which runs from when it is started until it is unloaded (or stopped with all the instances of
 * its spec). Its status lists the instances in the caller's tenant. A load sent again with the same request ID is
 * done once.
 */
public class MonitorServiceImpl implements MonitorService {

  private final MaestroRepository repository;
  private final Map<String, MonitorInstance> instances = new LinkedHashMap<String, MonitorInstance>();
  private final Map<String, String> requests = new HashMap<String, String>();
  private long nextID = 1;

  /**
   * Creates a monitor service running no monitors.
   *
   * @param repository the repository the monitor specs are stored in.
   */
  MonitorServiceImpl(MaestroRepository repository) {
    this.repository = repository;
  }

  @Override
  public synchronized String load(String requestID, RoutingInformation routing, RepositoryInformation info,
      long monitorSpecID) {
    if (requestID != null && requests.containsKey(requestID)) {
      return requests.get(requestID);
    }
    MaestroRepository.Caller caller = caller(info);
    Object spec = repository.byId(caller, "monitorspec", monitorSpecID);
    if (spec == null) {
      throw new IllegalArgumentException("There is no monitor spec with ID " + monitorSpecID);
    }
    MonitorInstance instance = new MonitorInstance(caller.getTenant());
    instance.status.setInstanceID("M" + nextID++);
    instance.status.setMonitorSpecID(spec.getId());
    instance.status.setMonitorSpecPath(spec.getPath());
    instance.status.setMonitorSpecName(spec.getName());
    instance.status.setStartingUserName(caller.getUserName());
    instances.put(instance.status.getInstanceID(), instance);
    if (requestID != null) {
      requests.put(requestID, instance.status.getInstanceID());
    }
    return instance.status.getInstanceID();
  }

  @Override
  public synchronized void start(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID) {
    MonitorInstance instance = find(info, instanceID);
    if (instance.status.getStartTime() == null) {
      instance.status.setStartTime(Calendar.getInstance());
    }
  }

  @Override
  public synchronized void unload(String requestID, RoutingInformation routing, RepositoryInformation info,
      String instanceID) {
    find(info, instanceID);
    instances.remove(instanceID);
  }

  @Override
  public synchronized void stopAllGlobal(RoutingInformation routing, RepositoryInformation info, long monitorSpecID) {
    String tenant = caller(info).getTenant();
    for (Iterator<MonitorInstance> i = instances.values().iterator(); i.hasNext();) {
      MonitorInstance instance = i.next();
      if (instance.tenant.equals(tenant) && instance.status.getMonitorSpecID() == monitorSpecID) {
        i.remove();
      }
    }
  }

  @Override
  public synchronized GlobalStatus getGlobalStatus(RepositoryInformation info) {
    String tenant = caller(info).getTenant();
    List<InstanceStatus> list = new ArrayList<InstanceStatus>();
    for (MonitorInstance instance : instances.values()) {
      if (instance.tenant.equals(tenant)) {
        list.add(instance.status);
      }
    }
    ServiceStatus service = new ServiceStatus();
    service.setInstances(list.toArray(new InstanceStatus[0]));
    GlobalStatus status = new GlobalStatus();
    status.setServices(new ServiceStatus[] { service });
    return status;
  }

  private MaestroRepository.Caller caller(RepositoryInformation info) {
    return repository.caller((info == null) ? null : info.getSecurityToken());
  }

  private MonitorInstance find(RepositoryInformation info, String instanceID) {
    String tenant = caller(info).getTenant();
    MonitorInstance instance = (instanceID == null) ? null : instances.get(instanceID);
    if (instance == null || !instance.tenant.equals(tenant)) {
      throw new IllegalArgumentException("There is no monitor instance with ID " + instanceID);
    }
    return instance;
  }

  /** A monitor instance: its status and the tenant of its spec. */
  private static final class MonitorInstance {
    private final String tenant;
    private final InstanceStatus status = new InstanceStatus();

    private MonitorInstance(String tenant) {
      this.tenant = tenant;
    }
  }
}
