/*
 * Writes a run's progress as XML to the given PrintStream, driven by callbacks. onLoad creates the
 * writer, starts the document and opens the root element with Name and InstanceID. onFinished or
 * onResults then add status, timing, error counts, Messages and result identifiers inside that
 * element, and onComplete closes it. The writer exists only after onLoad or onError, so the other
 * writing callbacks need one of those to have run first. onError writes a separate, self-contained
 * Error document.
 */
package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;
import com.dalnonex.common.xml.XmlStreamWriterWrapper;
import com.dalnonex.tools.scommand.ResultXml;

import java.io.PrintStream;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class XmlPlayFormatter implements Formatter {

	/**
	 * Null until onLoad or onError creates it; every later callback writes through it.
	 */
	private XMLStreamWriter writer;
	/**
	 * Outer element opened in onLoad and closed by the end-element call in onComplete.
	 */
	private String rootElementName;
	private String compositionName;
	private PrintStream output;

	public XmlPlayFormatter(String rootElementName, String compositionName, PrintStream output) {
		this.rootElementName = rootElementName;
		this.compositionName = compositionName;
		this.output = output;
	}

	@Override
	public void onFinished(InstanceStatus status, List<ValidationResult> messages)
			throws XMLStreamException {
		// Generate the XML

		ResultXml.writeSimpleElement(this.writer, "Status", status.getCurrentState());
		ResultXml.writeSimpleElement(this.writer, "Summary", status.getSummary());
		// Writes 0 when the status has no details, so a TotalTime element is always present.
		ResultXml.writeSimpleElement(this.writer, "TotalTime",
				Long.toString(status.getDetails() != null ? status.getDetails().getTotalTime() : 0L));
		// Each link of the details, result and statistics chain is null-checked, and any missing
		// link gives TotalErrors 0 instead of an exception.
		ResultXml.writeSimpleElement(this.writer, "TotalErrors",
				Long.toString(status.getDetails() != null &&
						status.getDetails().getResult() != null &&
						status.getDetails().getResult().getStatistics() != null ?
						status.getDetails().getResult().getStatistics().getTotalErrors() : 0L));
		
		// A null list leaves out the Messages element entirely, while an empty list writes an
		// empty Messages element.
		if (messages != null) {
			this.writer.writeStartElement("Messages");
			for (ValidationResult message : messages) {
				ResultXml.writeElement(this.writer, "Message", Boolean.valueOf(message.isPassed()),
						message.getName() != null && message.getChildren() == null, // children might be null if this is an empty element
						message.getType(), message.getMessage(), message.getValue());
			}
			this.writer.writeEndElement();
		}

		// ResultID and ResultName are written only as a pair, and only when the result name is
		// present.
		if (status.getResultName() != null) {
			ResultXml.writeSimpleElement(this.writer, "ResultID", Long.toString(status.getResultID()));
			ResultXml.writeSimpleElement(this.writer, "ResultName", status.getResultName());
		}
	}

	@Override
	public void onLoad(String instanceId) throws XMLStreamException {

		// The StAX writer comes from the default factory and writes to the same stream that
		// onComplete later prints a line break to.
		writer = new XmlStreamWriterWrapper(XMLOutputFactory.newInstance().createXMLStreamWriter(output));

		this.writer.writeStartDocument();
		this.writer.writeStartElement(this.rootElementName);

		ResultXml.writeSimpleElement(this.writer, "Name", compositionName);
		ResultXml.writeSimpleElement(this.writer, "InstanceID", instanceId);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onWaiting() {
	}

	@Override
	public void onComplete() throws XMLStreamException { 
		// Closes the root element opened in onLoad; flushing pushes the buffered XML to the stream
		// before the trailing line break.
		this.writer.writeEndElement();
		this.writer.flush();
		this.output.println();
	}

	@Override
	public void onError(Exception exception) throws XMLStreamException {

		// Replaces any writer made in onLoad, so the Error document starts from a fresh writer on
		// the same stream.
		writer = new XmlStreamWriterWrapper(XMLOutputFactory.newInstance().createXMLStreamWriter(output));

		this.writer.writeStartDocument();
		this.writer.writeStartElement("Error");

		ResultXml.writeSimpleElement(this.writer, "Message", exception.getMessage());

		this.writer.writeEndElement();
		this.writer.flush();
		this.output.println();
	}

	@Override
	public void onResults(List<ResultInfo> results, List<List<ValidationResult>> validationResults) throws Exception {
		// Results and validationResults are paired by index, so validationResults needs at least
		// as many entries as results.
		for (int i = 0; i < results.size(); i++) {
			ResultInfo result = results.get(i);

			// Generate the XML

			ResultXml.writeSimpleElement(this.writer, "Status", result.getStatus());
			ResultXml.writeSimpleElement(this.writer, "TotalTime", Long.toString(result.getTotalTime()));
			// The counts object is read without a null check, so each result must have one.
			ResultXml.writeSimpleElement(this.writer, "TotalErrors", Long.toString(result.getCounts().getTotalErrors()));

			List<ValidationResult> messages = validationResults.get(i);
			if (messages != null) {
				this.writer.writeStartElement("Messages");

				for (ValidationResult message : messages) {
					ResultXml.writeElement(this.writer, "Message", Boolean.valueOf(message.isPassed()),
							message.getName() != null && message.getChildren() == null, // children might be null if this is an empty element
									message.getType(), message.getMessage(), message.getValue());
				}

				this.writer.writeEndElement();
			}

			// The ID is unboxed with longValue(), so a result that has a name must also have an
			// ID.
			if (result.getName() != null) {
				ResultXml.writeSimpleElement(this.writer, "ResultID", Long.toString(result.getResultID().longValue()));
				ResultXml.writeSimpleElement(this.writer, "ResultName", result.getName());
			}
		}
	}

}
