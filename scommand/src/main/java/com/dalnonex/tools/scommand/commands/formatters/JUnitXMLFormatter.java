package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.repository.RepositoryPath;
import com.dalnonex.common.resultsservice.utilities.ValidationMessage;
import com.dalnonex.common.util.DateFormatter;
import com.dalnonex.common.util.FormattingXMLStreamWriter;
import com.dalnonex.tools.scommand.ResultXml;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Results formatter that reports results in JUnit results file format.
 */
public final class JUnitXMLFormatter implements ResultFormatter
{
	/** The path of the test. */
	private String path;

	/** The output stream. */
	private PrintStream output;

	/** The stream writer. */
	private XMLStreamWriter writer;

	/** Flag that indicates the output has ended. */
	private boolean finished;

	/** The base url of the concerto instance that is running the test. */
	private String url;

	/**
	 * Create a new instance.
	 */
	public JUnitXMLFormatter(String path, PrintStream stream, String url)
	{
		this.path = path;
		this.output = stream;
		this.url = url;
	}

	@Override
	public void onLoad(String instanceId)
        {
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
		// Total time arrives in milliseconds and is written in seconds; for example, 2500 becomes
		// "2.5". It is "0" when there are no details.
		String time = (status.getDetails() == null) ? "0" : Float.toString(status.getDetails().getTotalTime() / 1000f);
		String resultId;
		int errorCount = 0;
		int failureCount = 0;

		// Failures
		String state = status.getCurrentState();

		long id = status.getResultID();
		// A result id of -1 is written as "NA" rather than omitted.
		resultId = (id == -1) ? "NA" : Long.toString(id);

		// A Stopped, Aborted or Failed state, or statistics reporting errors, counts as one
		// failure. Because the suite always holds one test, failures is either 0 or 1.
		if (state.equals("Stopped")
		    || state.equals("Aborted")
		    || state.equals("Failed"))
		{
			failureCount = 1;
		}
		else if ((status.getDetails() != null)
		         && (status.getDetails()
		                   .getResult() != null)
		         && (status.getDetails()
		                   .getResult()
		                   .getStatistics() != null)
		         && status.getDetails()
		                  .getResult()
		                  .getStatistics()
		                  .getHasErrors())
		{
			failureCount = 1;
		}

		// The error count is only reported for a failed play.
		if ((failureCount != 0)
		    && (status.getDetails() != null)
		    && (status.getDetails()
		              .getResult() != null)
		    && (status.getDetails()
		              .getResult()
		              .getStatistics() != null))
		{
			// The long total is narrowed to int for the errors attribute.
			errorCount = (int) status.getDetails()
			                         .getResult()
			                         .getStatistics()
			                         .getTotalErrors();
		}

		// This must run before any other use of writer, because writeSuiteHeader is what creates
		// it.
		writeSuiteHeader(errorCount, failureCount, time);
		writeTestCaseHeader(time, resultId);

		if (failureCount != 0)
		{
			writer.writeStartElement("failure");
			writer.writeAttribute("message", status.getSummary());
			writer.writeAttribute("type", status.getStatusText());
			writer.writeEndElement();
		}

		// Add messages.
		if ((errors != null) && (errors.size() > 0))
		{
			writer.writeStartElement("messages");

			for (ValidationMessage error : errors)
			{
				if (error != null)
				{
					// The second flag is true only when the message has an event and no action.
					ResultXml.writeElement(writer,
					                       "message",
					                       error.isValid(),
					                       ((error.getEvent() != null) && (error.getAction() == null)),
					                       error.getMessage());
				}
			}

			writer.writeEndElement();
		}

		// Closes testcase first and then testsuite; reversing the two calls would close the
		// elements out of order.
		closeElement();
		closeDocument();
	}

	/**
	 * Called when all as been reported in order to produce cleanup output.
	 */
	@Override
	public void onEnd() throws XMLStreamException
	{
		// onFinish never sets this flag, so an onError arriving between onFinish and onEnd still
		// writes a document.
		finished = true;

		// Write a trailing newline.
		output.println();
	}

	/**
	 * Called when an error occurs.  When this method is called, the 'onFinish' method is not called.
	 * @param error The exception thrown.
	 */
	@Override
	public void onError(Exception error)
	    throws XMLStreamException
	{
		if (!finished)
		{
			// The error document reports errors=1, failures=0 and time "0", and its test case has
			// no resultID attribute.
			writeSuiteHeader(1, 0, "0");
			writeTestCase("0");

			writer.writeStartElement("error");
			if (error.getMessage() != null)
			{
				writer.writeAttribute("message", error.getMessage());
			}
			writer.writeAttribute("type", error.getClass()
			                                   .getName());
			writer.writeCharacters(stackTraceOf(error));
			writer.writeEndElement();

			closeElement();
			closeDocument();
		}
	}

	/** Write the results file header. */
	private void writeSuiteHeader(int errorCount, int failureCount, String time)
	    throws XMLStreamException
	{
		// Each document gets a new writer over the same output. The stream is only flushed, never
		// closed, so onEnd can still print to it.
		XMLStreamWriter streamWriter = XMLOutputFactory.newInstance()
		                                               .createXMLStreamWriter(output);
		writer = new FormattingXMLStreamWriter(streamWriter);

		writer.writeStartDocument();
		writer.writeStartElement("testsuite");

		// Overall test result.
		writer.writeAttribute("errors", Integer.toString(errorCount));
		writer.writeAttribute("failures", Integer.toString(failureCount));
		// Written as an empty string when the local host name cannot be resolved.
		writer.writeAttribute("hostname", getHostName());
		writer.writeAttribute("name", toClassName(path));
		writer.writeAttribute("tests", "1");
		writer.writeAttribute("time", time);

		// Timestamp.
		writer.writeAttribute("timestamp", DateFormatter.format(new Date()));

		// Additional information.
		writer.writeAttribute("url", url);
	}

	private void writeTestCase(String time)
	    throws XMLStreamException
	{
		// no known result id
		writeTestCaseHeader(time, "");
	}

	/** Write the header of the test case. */
	private void writeTestCaseHeader(String time, String resultId)
	    throws XMLStreamException
	{
		// Start test case.
		writer.writeStartElement("testcase");

		// Path broken into class name and name.
		writer.writeAttribute("classname",
		                      toClassName(RepositoryPath.getParentPath(path)));
		writer.writeAttribute("name", RepositoryPath.getName(path));

		// Only the empty id is omitted; "NA" is still written as an attribute.
		if (!resultId.equals(""))
		{
			writer.writeAttribute("resultID", resultId);
		}

		writer.writeAttribute("time", time);
	}

	/** Close an open element. */
	private void closeElement()
	    throws XMLStreamException
	{
		writer.writeEndElement();
	}

	/** Close the document. */
	private void closeDocument()
	    throws XMLStreamException
	{
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.flush();
	}

	private String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost()
			                  .getHostName();
		}
		catch (UnknownHostException e)
		{
			return "";
		}
	}

	private String stackTraceOf(Exception error)
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);

		error.printStackTrace(writer);

		return stringWriter.toString();
	}

	private String toClassName(String string)
	{
		// Drops the first character, so the string must be non-empty. For example, "/Tests/Smoke"
		// becomes "Tests.Smoke".
		return string.substring(1)
		             .replace('/', '.');
	}
}
