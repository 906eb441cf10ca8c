/*
 * Replays beacons in the collector service for an API key over a date range, then prints the
 * beacon count and the names of the returned files. applyParameter fills the key and date fields
 * from name/value pairs and hands any other name to the base class, so it must run before execute.
 * execute checks those fields, connects, makes the single replay call, and always disconnects
 * afterwards.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.collector.webservice.BeaconReplayResult;
import com.dalnonex.tools.scommand.SCommandException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Provides a command for replaying beacons in the collector service.
 */
public final class ReplayBeaconsCommand extends BaseCommand {

    private String apiKey;
    private Calendar fromDate;
    private Calendar toDate;

    @Override
    public void execute() throws Exception {
        // These checks run before connecting, so missing or bad input fails without opening a
        // tenant connection.
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new SCommandException("SCommandException.MissingAPIKey");
        }
        if (fromDate == null) {
            throw new SCommandException("SCommandException.MissingFromDate");
        }
        if (toDate == null) {
            throw new SCommandException("SCommandException.MissingToDate");
        }
        // The range must strictly increase: an equal from and to instant is rejected, as is a
        // reversed one.
        if (fromDate.getTimeInMillis() >= toDate.getTimeInMillis()) {
            throw new SCommandException("SCommandException.InvalidDateRange");
        }

        try {
            connectToTenant();
            // The inner finally disconnects even when the replay call or the printing throws. The
            // outer catch then turns XFire runtime errors into the command's own exception.
            try {
                BeaconReplayResult result = getCollectorService().replayBeacons(apiKey, fromDate, toDate);
                long totalBeacons = result.getTotalBeacons();
                Collection<String> files = result.getFiles();
                // A null file collection counts as zero files, so only the summary line is
                // printed.
                int numFiles = (files == null) ? 0 : files.size();
                printMessage("SCommand.ReplayBeacons.Success", totalBeacons, numFiles);
                if (numFiles > 0) {
                    printMessage("SCommand.ReplayBeacons.Files");
                    for (String file : files) {
                        printMessage("SCommand.ReplayBeacons.File", file);
                    }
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
        // Names are compared case-sensitively, so "apiKey" falls through to the base class.
        if (name.equals("apikey")) {
            // A known name given with a null value is an error rather than a skipped option.
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "apikey");
            }
            apiKey = value;
        } else if (name.equals("from")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "from");
            }
            // The from text is parsed with fromEndOfDay and the to text with toEndOfDay. Each
            // result goes into a fresh Calendar in the default time zone.
            Date date = parseDate(value, fromEndOfDay);
            fromDate = Calendar.getInstance();
            fromDate.setTime(date);
        } else if (name.equals("to")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", "to");
            }
            Date date = parseDate(value, toEndOfDay);
            toDate = Calendar.getInstance();
            toDate.setTime(date);
        } else {
            // The base class decides whether any other name counts as a valid parameter.
            valid = super.applyParameter(name, value);
        }
        return valid;
    }


    @Override
    public void printUsage() {
        printMessage("SCommand.ReplayBeacons.Usage");
    }
}
