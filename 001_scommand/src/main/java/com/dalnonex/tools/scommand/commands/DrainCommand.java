package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Command to drain one or more services.
 */
public class DrainCommand extends BaseCommand {

    private String service;
    private String mode;

    @Override
    public void execute() throws Exception {
        try {
            connectToTenant();
            try {
                boolean on = mode == null || mode.equals("on");
                if (service == null || service.equals("all") || service.equals("repository")) {
                    getRepositoryService().drain(getSecurityToken(), on);
                    printMessage(on ? "SCommand.Drain.On.Success.Repository" : "SCommand.Drain.Off.Success.Repository");
                }
                if (service == null || service.equals("all") || service.equals("maestro")) {
                    getMaestroClient().drain(null, newMaestroRoutingInformation(), newRepositoryInformation(), newPlaceInformation(), on);
                    printMessage(on ? "SCommand.Drain.On.Success.Maestro" : "SCommand.Drain.Off.Success.Maestro");
                }
            } finally {
                disconnect();
            }
        } catch (XFireRuntimeException fireException) {
            throw translateException(fireException);
        }
    }

    @Override
    protected boolean applyParameter(String name, String value) {
        boolean valid = true;
        if (name.equals("service")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "service");
            }
            String serviceName = value.toLowerCase();
            if (!serviceName.equals("repository") && !serviceName.equals("maestro") && !serviceName.equals("all")) {
                throw new SCommandException("SCommandException.ServiceNotRecognized", serviceName);
            }
            service = serviceName;
        } else if (name.equals("mode")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "mode");
            }
            String modeName = value.toLowerCase();
            if (!modeName.equals("on") && !modeName.equals("off")) {
                throw new SCommandException("SCommandException.ModeNotRecognized", modeName);
            }
            mode = modeName;
        } else {
            valid = super.applyParameter(name, value);
        }
        return valid;
    }

    @Override
    public void printUsage() {
        String params = AppLocalizer.getLocalizedString("Concerto.StandardParams");
        printMessage("SCommand.Usage.Drain", params);
    }
}
