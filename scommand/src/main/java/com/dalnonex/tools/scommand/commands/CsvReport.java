/*
 * Collects header and value pairs for one named group and writes them to a file as a two-row CSV,
 * with the header row first and the value row second, so each header sits above its value.
 */
package com.dalnonex.tools.scommand.commands;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CsvReport {
	
	private String name;
	private List<String> headers;
	private List<String> values;
	
	public CsvReport(String name) {
		this.headers = new ArrayList<String>();
		this.values = new ArrayList<String>();
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Each call adds one header and one value, so the two lists stay the same length; a repeated
	 * header becomes a second column.
	 */
	public void addValue(String header, Number value) {
		headers.add(header);
		values.add(value.toString());
	}
	
	public void writeCsv(File file) throws IOException {
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		try {
			writer.writeNext(headers.toArray(new String[headers.size()]));
			writer.writeNext(values.toArray(new String[values.size()]));
		}
		finally {
			writer.close();
		}
	}

}
