/*
 * Groups values by name into one CsvReport per group, creating the group when its first value
 * arrives; writeAll then writes each group to "<group>.csv" in the given directory.
 */
package com.dalnonex.tools.scommand.commands;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CsvReportWriter {
	
	private Map<String, CsvReport> reports;
	
	public CsvReportWriter() {
		reports = new HashMap<String, CsvReport>();
	}
	
	public void addValue(String groupName, String header, Number value) {
		CsvReport report = reports.get(groupName);
		if(report == null) {
			report = new CsvReport(groupName);
			reports.put(groupName, report);
		}
		report.addValue(header, value);
	}
	
	public void writeAll(File dir) throws IOException {
		// HashMap iteration gives no fixed order in which the files are written.
		for(CsvReport report : reports.values()) {
			File file = new File(dir, report.getName() + ".csv");
			report.writeCsv(file);
		}
	}

}
