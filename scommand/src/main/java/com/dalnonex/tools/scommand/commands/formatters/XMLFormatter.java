package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.utilities.ValidationMessage;
import com.dalnonex.common.util.FormattingXMLStreamWriter;
import com.dalnonex.tools.scommand.ResultXml;

import java.io.PrintStream;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Results formatter that reports results in XML format of the form:
 * <pre>
 * &lt;[rootElement]&gt;
 *   &lt;Name&gt;&lt;/Name&gt;
 *   &lt;InstanceID&gt;&lt;/InstanceID&gt;
 *   &lt;Status&gt;&lt;/Status&gt;
 *   &lt;TotalTime&gt;&lt;/TotalTime&gt;
 *   &lt;TotalErrors&gt;&lt;/TotalErrors&gt;
 *   &lt;Messages&gt;
 *     &lt;Message&gt;&lt;/Message&gt;
 *   &lt;/Messages&gt;
 *   &lt;ResultID&gt;&lt;/ResultID&gt;      -- Optional, only if a result name is known.
 *   &lt;ResultName&gt;&lt;/ResultName&gt; -- Optional, only if a result name is known.
 * &lt;/[rootElement]&gt;
 * </pre>
 */
public final class XMLFormatter implements ResultFormatter
{
	/** The root element name. */
	private String rootElement;

	/** The name of the play. */
	private String name;

	/** The output stream. */
	private PrintStream output;

	/** The stream writer. */
	private XMLStreamWriter writer;

	/**
	 * Create a new instance.
	 * @param rootElement The name of the root element.
	 * @param name The name of the play.
	 */
	public XMLFormatter(String rootElement, String name, PrintStream stream)
	{
		this.rootElement = rootElement;
		this.name = name;
		this.output = stream;
	}

	@Override
	public void onLoad(String instanceId)
	    throws XMLStreamException
	{
		// onLoad opens the writer and the root element; every later call except onError writes
		// through it, so onLoad must run first and onEnd closes the root it opened.
		writer = new FormattingXMLStreamWriter(XMLOutputFactory.newInstance()
		                                               .createXMLStreamWriter(output));

		// Write the header.
		writer.writeStartDocument();
		writer.writeStartElement(rootElement);

		ResultXml.writeSimpleElement(writer,
		                       "Name",
		                       name);
		ResultXml.writeSimpleElement(writer,
		                       "InstanceID",
		                       instanceId);
	}

	@Override
        public void onStart()
        {
        }

	@Override
	public void onWaiting()
        {
	}

	@Override
	public void onFinish(InstanceStatus status, List<ValidationMessage> errors)
	    throws XMLStreamException
	{
		// Write result details.
		ResultXml.writeSimpleElement(writer,
		                       "Status",
		                       status.getCurrentState());
		// TotalTime is "0" when details are absent, so the element is always written.
		ResultXml.writeSimpleElement(writer,
		                       "TotalTime",
		                       (status.getDetails() == null) ? "0" :
		                       Long.toString(status.getDetails()
		                                           .getTotalTime()));
		// TotalErrors is 0 unless details, result and statistics are all present.
		ResultXml.writeSimpleElement(writer,
		                       "TotalErrors",
		                       Long.toString((status.getDetails() != null)
		                                     && (status.getDetails()
		                                               .getResult() != null)
		                                     && (status.getDetails()
		                                               .getResult()
		                                               .getStatistics() != null)
		                                      ? status.getDetails()
		                                              .getResult()
		                                              .getStatistics()
		                                              .getTotalErrors()
		                                      : 0L));

		// Null errors omit the Messages element entirely; an empty list writes an empty Messages
		// element.
		if (errors != null)
		{
			writer.writeStartElement("Messages");

			for (ValidationMessage error : errors)
			{
				// The fourth argument is true only for a message that has an event and no action.
				ResultXml.writeElement(writer,
				                       "Message",
				                       error.isValid(),
				                       ((error.getEvent() != null) && (error.getAction() == null)),
				                       error.getMessage());
			}

			writer.writeEndElement();
		}

		// Write result details.
		if (status.getResultName() != null)
		{
			// ResultID is written only with ResultName; the check is on the name, not on the ID.
			ResultXml.writeSimpleElement(writer,
			                       "ResultID",
			                       Long.toString(status.getResultID()));
			ResultXml.writeSimpleElement(writer,
			                       "ResultName",
			                       status.getResultName());
		}
	}

	@Override
	public void onEnd()
	    throws XMLStreamException
	{
		// Close out the original root element.
		writer.writeEndElement();

		// Flushing first puts the buffered XML on the stream ahead of the trailing newline.
		writer.flush();

		// Write a trailing newline.
		output.println();
	}

	/**
	 * Builds its own writer and writes a complete Error document, so it works whether or not
	 * onLoad has run.
	 */
	@Override
	public void onError(Exception error)
	    throws XMLStreamException
	{
		// Write the header.
		writer = new FormattingXMLStreamWriter(XMLOutputFactory.newInstance()
		                                               .createXMLStreamWriter(output));

		writer.writeStartDocument();
		writer.writeStartElement("Error");
		ResultXml.writeSimpleElement(writer,
                                       "Message",
                                       error.getMessage());

                writer.writeEndElement();
		writer.flush();

		output.println();

	}
}
