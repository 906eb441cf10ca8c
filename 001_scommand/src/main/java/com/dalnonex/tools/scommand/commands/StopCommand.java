package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.maestro.webservice.StopType;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Implements the <code>stop</code> command.
 *
 * @see #printUsage()
 * @see #applyParameter
 */
public class StopCommand extends BaseCommand {

  private String type;
  private String name;
  private String instanceId;
  private boolean abort;

  private String monitorPath2;
  private String monitorName;

  /**
   * Performs the <code>stop</code> command.
   */

  public void execute() throws Exception {
    if (type == null) {
      type = "composition";
    }

    if (name != null) {
      if (!type.equals("monitor")) throw new SCommandException("SCommandException.NameNotAllowed", type);

      // In case they forgot the root specifier, add it.

      if (name.indexOf("/") < 0) name = "/" + name;
      monitorName = RepositoryNames.getObjectName(name);
      monitorPath2 = RepositoryNames.getFolderPath(name);
    } else if (instanceId == null) {
      throw new SCommandException("SCommandException.MissingInstanceID");
    }

    try {
      connectToTenant();

      try {
        if (type.equals("composition")) {
          stopComposition();
        } else if (type.equals("playlist")) {
          stopPlaylist();
        } else if (type.equals("monitor")) {
          stopMonitor();
        }
      } finally {
        disconnect();
      }
    } catch (XFireRuntimeException x) {
      throw translateException(x);
    }
  }

  /**
   * Part of the execute command. Stops the specified composition. If abort was specified,
   * uses an ABORT instead of a STOP.
   */

  private void stopComposition() throws Exception {
    RepositoryInformation repInfo = newRepositoryInformation();

    if (abort) {
      getMaestroClient().abort(null, newMaestroRoutingInformation(), repInfo, instanceId);
      printMessage("SCommand.Stop.Composition.Abort.Success");
    } else {
      getMaestroClient().stop(null, newMaestroRoutingInformation(), repInfo, instanceId, StopType.STOP_PLAY);
      printMessage("SCommand.Stop.Composition.Success");
    }

    try {
      getMaestroClient().unload(null, newMaestroRoutingInformation(), repInfo, instanceId);
    } catch (MaestroFault x) {
      if (!x.getMessageID().startsWith("Maestro.Intercom.InvalidInstanceID.")) throw x;
    }
  }

  /**
   * Part of the execute command. Stops the specified Play List. If abort was specified,
   * uses an ABORT instead of a STOP.
   */

  private void stopPlaylist() throws Exception {
    RepositoryInformation repInfo = newRepositoryInformation();
    if (abort) {
      getMaestroClient().abort(null, newMaestroRoutingInformation(), repInfo, instanceId);
      printMessage("SCommand.Stop.PlayList.Abort.Success");
    } else {
      getMaestroClient().stop(null, newMaestroRoutingInformation(), repInfo, instanceId, StopType.STOP_PLAY);
      printMessage("SCommand.Stop.PlayList.Success");
    }
    
    try {
      getMaestroClient().unload(null, newMaestroRoutingInformation(), repInfo, instanceId);
    } catch (MaestroFault x) {
      if (!x.getMessageID().startsWith("Maestro.Intercom.InvalidInstanceID.")) throw x;
    }
  }

  /**
   * Part of the execute command. Stops the specified Monitor, either by instance id or
   * all instances of the named monitor.
   */

  private void stopMonitor() throws Exception {
    final ServerList serverList = ServerList.loadList(getRepositoryService(), getSecurityToken(),
        ServerList.ServerIdentityMatch.SUPPRESSED);

    final RepositoryInformation repInfo = newRepositoryInfo();
    final RoutingInformation routingInfo = newRoutingInformation(serverList.getListVersion());
    routingInfo.setSerializedServerList(serverList);

    if (instanceId != null) {
      getMonitorService().unload(null, routingInfo, repInfo, instanceId);
    } else {
      assert name != null : "Should never get here unless a name was provided.";

      com.dalnonex.common.repository.webservice.Object o = getRepositoryService().getObjectByName(getSecurityToken(),
          "monitorspec", monitorPath2, monitorName);
      if (o == null) {
        printMessage("SCommand.ObjectNotFound", "monitor", name);
        return;
      }

      long id = o.getId();
      getMonitorService().stopAllGlobal(routingInfo, repInfo, id);
    }

    printMessage("SCommand.Stop.Monitor.Success");
  }

  /**
   * Apply the given parameter.
   *
   * @param parameter a command parameter
   * @param value a command parameter value
   * @return whether the given parameter is supported
   */

  protected boolean applyParameter(String parameter, String value) {
    boolean found = true;

    if (parameter.equals("instance") || parameter.equals("instanceid")) {
      instanceId = value;
    } else if (parameter.equals("name")) {
      if (value == null) throw new SCommandException("SCommandException.MissingParameterValue", parameter);
      name = value;
    } else if (parameter.equals("type")) {
      value = value.toLowerCase();

      if (!(value.equals("composition") || value.equals("playlist") || value.equals("monitor")))
        throw new SCommandException("SCommandException.TypeNotRecognized", value);

      type = value;
    } else if (parameter.equals("abort")) {
      abort = ResultXml.parseFlag(value);
    } else {
      found = super.applyParameter(parameter, value);
    }

    return found;
  }

  /**
   * Prints usage information about this command.
   */

  public void printUsage() {
    printMessage("SCommand.Usage.Stop", new Object[] { AppLocalizer.getLocalizedString(
        "Concerto.StandardParams", new Object[0]) });
  }
}
