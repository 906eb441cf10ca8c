/*
 * Stops or aborts a running composition or playlist by instance ID through the maestro client, or
 * stops monitors by instance ID or by monitor spec name. applyParameter records type, name,
 * instance ID and abort flag. execute defaults the type to composition, checks that a name is used
 * only with the monitor type and that either a name or an instance ID is present, and derives
 * monitorPath and monitorName from the name. It then connects, dispatches on the type to one of
 * three private methods, and disconnects in a finally block.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.maestro.webservice.StopType;
import com.dalnonex.common.repository.RepositoryPaths;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * A command implementation for "SCommand stop."
 */
public class StopCommand extends BaseCommand
{
    /**
     * Null until set; execute defaults it to "composition".
     */
    private String type;
    private String name;
    /**
     * May be null when a name is given; the instance parameter stores its value without a null
     * check.
     */
    private String instanceId;
    /**
     * When true, compositions and playlists are aborted instead of stopped; monitor stops ignore
     * this flag.
     */
    private boolean abort;

    // Parsed name.
    private String monitorPath;
    /**
     * monitorPath and monitorName are filled only when a name was given.
     */
    private String monitorName;

    //--------------------------------------------------------------------------

    @Override
    public void execute() throws Exception
    {
        if (type == null)
            type = "composition";

        // A name is accepted only with the monitor type, and once it is given no instance ID is
        // required.
        if (name != null)
        {
            if (!type.equals("monitor"))
                throw new SCommandException("SCommandException.NameNotAllowed", type);

            // A bare name gets a root separator before it is split; for example "cpu" becomes
            // "/cpu".
            if (name.indexOf("/") < 0)
                name = "/" + name;

            monitorName = RepositoryPaths.getName(name);
            monitorPath = RepositoryPaths.getPath(name);
        }
        else if (instanceId == null)
        {
            // Neither a name nor an instance ID leaves nothing to stop.
            throw new SCommandException("SCommandException.MissingInstanceID");
        }

        try
        {
            connect();

            try
            {
                // applyParameter allows only these three types, so one branch always runs.
                if (type.equals("composition"))
                    stopComposition();
                else if (type.equals("playlist"))
                    stopPlaylist();
                else if (type.equals("monitor"))
                    stopMonitor();
            }
            finally
            {
                disconnect();
            }
        }
        catch (XFireRuntimeException e)
        {
            throw translateServiceException(e);
        }
    }

    //--------------------------------------------------------------------------

    private void stopComposition() throws Exception
    {
        // Stop the instance.

        RepositoryInformation repositoryInfo = createRepositoryInformation();

        // The success message is printed before the unload below, so it can appear even if the
        // unload later fails.
        if (abort)
        {
            getMaestroClient().abort(null, createMaestroRoutingInformation(), repositoryInfo, instanceId);
            printMessage("SCommand.Stop.Composition.Abort.Success");
        }
        else
        {
            // A normal stop uses the STOP_PLAY stop type.
            getMaestroClient().stop(
                null, createMaestroRoutingInformation(), repositoryInfo, instanceId, StopType.STOP_PLAY
            );

            printMessage("SCommand.Stop.Composition.Success");
        }

        // Unload the instance.

        try
        {
            // Unload follows the stop or abort; a fault whose message ID starts with the
            // InvalidInstanceID prefix is swallowed, and any other fault is rethrown.
            getMaestroClient().unload(null, createMaestroRoutingInformation(), repositoryInfo, instanceId);
        }
        catch (MaestroFault fault)
        {
            // An "Invalid Instance ID" fault is tolerated here.

            if (!fault.getMessageID().startsWith("Maestro.Intercom.InvalidInstanceID."))
                throw fault;
        }
    }

    //--------------------------------------------------------------------------

    private void stopPlaylist() throws Exception
    {
        // Stop the instance.

        RepositoryInformation repositoryInfo = createRepositoryInformation();

        // Same sequence as stopComposition, differing only in the messages printed.
        if (abort)
        {
            getMaestroClient().abort(null, createMaestroRoutingInformation(), repositoryInfo, instanceId);
            printMessage("SCommand.Stop.PlayList.Abort.Success");
        }
        else
        {
            getMaestroClient().stop(
                null, createMaestroRoutingInformation(), repositoryInfo, instanceId, StopType.STOP_PLAY
            );

            printMessage("SCommand.Stop.PlayList.Success");
        }

        // Unload the instance.

        try
        {
            // Uses the same unload and InvalidInstanceID tolerance as the composition path.
            getMaestroClient().unload(null, createMaestroRoutingInformation(), repositoryInfo, instanceId);
        }
        catch (MaestroFault fault)
        {
            // An "Invalid Instance ID" fault is tolerated here.

            if (!fault.getMessageID().startsWith("Maestro.Intercom.InvalidInstanceID."))
                throw fault;
        }
    }

    //--------------------------------------------------------------------------

    private void stopMonitor() throws Exception
    {
        // Load the server list.

        ServerList list = ServerList.loadList(
            getRepositoryService(), getSecurityToken(), ServerList.ServerIdentityMatch.SUPPRESSED
        );

        // Stop the instance.

        RepositoryInformation serviceInfo = createServiceInformation();
        // Routing information is tagged with the loaded server list's version and carries the list
        // itself.
        RoutingInformation routingInfo = createRoutingInformation(list.getListVersion());
        routingInfo.setSerializedServerList(list);

        // When both an instance ID and a name are given, the instance ID wins and the name is not
        // used.
        if (instanceId != null)
        {
            getMonitorService().unload(null, routingInfo, serviceInfo, instanceId);
        }
        else
        {
            // Only checked when assertions are enabled; execute already guarantees a name or an
            // instance ID.
            assert(name != null) : "Should never get here unless a name was provided.";

            // The name is resolved to a monitorspec object using the path and name parsed in
            // execute.
            com.dalnonex.common.repository.webservice.Object object = getRepositoryService().getObjectByName(
                getSecurityToken(), "monitorspec", monitorPath, monitorName
            );

            // An unknown monitor prints a not-found message and returns without an exception or
            // the success message.
            if (object == null)
            {
                printMessage("SCommand.ObjectNotFound", "monitor", name);
                return;
            }

            long id = object.getId();
            // Stops monitors by the spec's numeric ID rather than by a single instance.
            getMonitorService().stopAllGlobal(routingInfo, serviceInfo, id);
        }

        printMessage("SCommand.Stop.Monitor.Success");
    }

    //--------------------------------------------------------------------------

    @Override
    protected boolean applyParameter(String parameter, String value)
    {
        // The only allowed parameters to stop are:
        //
        // instance/instanceid  : the instance id of the composition or playlist to stop
        // name                 : the name of the monitor to stop
        // type                 : the type of object to stop, "composition", "playlist", or "monitor"
        // abort                : a switch to indicate if the objects should be stopped or aborted

        boolean set = true;

        // "instance" and "instanceid" are aliases for the same option.
        if (parameter.equals("instance") || parameter.equals("instanceid"))
            instanceId = value;
        else if (parameter.equals("name"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", parameter);

            name = value;
        }
        else if (parameter.equals("type"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", parameter);

            // Check that it's a valid type.

            value = value.toLowerCase();

            // The type is lower-cased, so "Monitor" is stored as "monitor"; unknown types raise
            // TypeNotRecognized.
            if (value.equals("composition") || value.equals("playlist") || value.equals("monitor"))
                type = value;
            else
                throw new SCommandException("SCommandException.TypeNotRecognized", value);
        }
        else if (parameter.equals("abort"))
            abort = ResultXml.parseFlag(value);
        else
            set = super.applyParameter(parameter, value);

        // True when this class handled the parameter; unknown parameters return whatever the base
        // class decides.
        return set;
    }

    //--------------------------------------------------------------------------

    @Override
    public void printUsage()
    {
        // Appends the localized standard-parameter text to the stop usage message.
        printMessage("SCommand.Usage.Stop", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }

}
