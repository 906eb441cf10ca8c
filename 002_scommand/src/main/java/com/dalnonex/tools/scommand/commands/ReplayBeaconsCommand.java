package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.collector.webservice.BeaconReplayResult;
import com.dalnonex.tools.scommand.SCommandException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * The replaybeacons command.
 */
public final class ReplayBeaconsCommand extends BaseCommand {
    private String apiKey;
    private Calendar fromDate;
    private Calendar toDate;

    @Override
    public void run() throws Exception {

        // Check required parameters.
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new SCommandException("SCommandException.MissingAPIKey");
        }

        if (fromDate == null) {
            throw new SCommandException("SCommandException.MissingFromDate");
        }

        if (toDate == null) {
            throw new SCommandException("SCommandException.MissingToDate");
        }

        // Check the date range.
        if (fromDate.getTimeInMillis() >= toDate.getTimeInMillis()) {
            throw new SCommandException("SCommandException.InvalidDateRange");
        }

        try {

            // Log in.
            super.connect();

            try {

                // Attempt to replay beacons
                BeaconReplayResult result = this.getCollectorService().replayBeacons(apiKey, fromDate, toDate);

                // Notify the user.
                long numBeacons = result.getTotalBeacons();
                Collection<String> files = result.getFiles();
                int numFiles = (files == null) ? 0 : files.size();
                printMessage("SCommand.ReplayBeacons.Success", numBeacons, numFiles);
                if (numFiles > 0) {
                    printMessage("SCommand.ReplayBeacons.Files");
                    for (String file : files) {
                        printMessage("SCommand.ReplayBeacons.File", file);
                    }
                }
            } finally {

                // Log out.
                super.disconnect();
            }
        } catch (XFireRuntimeException xre) {
            throw translateServiceException(xre);
        }
    }

    @Override
    protected boolean setParameter(String key, String value) {

        // Assume the parameter will be processed.
        boolean parameterSet = true;

        if (key.equals("apikey")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "apikey");
            }
            this.apiKey = value;
        } else if (key.equals("from")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "from");
            }
            Date date = parseDate(value, this.dryRun);
            this.fromDate = Calendar.getInstance();
            this.fromDate.setTime(date);
        } else if (key.equals("to")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "to");
            }
            Date date = parseDate(value, this.autoConnect);
            this.toDate = Calendar.getInstance();
            this.toDate.setTime(date);
        } else {
            parameterSet = super.setParameter(key, value);
        }

        return parameterSet;
    }

	@Override
	public void printUsage() {
        printMessage("SCommand.ReplayBeacons.Usage");
	}
}
