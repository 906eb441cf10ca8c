/*
 * Renders a run as JUnit-style XML on the given stream. onFinished writes a suite holding one test
 * case built from an instance status, onResults writes one test case per result, and onError
 * writes a suite holding a single error case unless onComplete has already set the finished flag.
 * Each of these opens a new XML writer through writeSuiteStart and keeps it in the shared xml
 * field, so the testcase and close helpers work only after that call. closeElement closes each
 * test case, and endDocument then closes the suite and flushes the output.
 */
package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;
import com.dalnonex.common.util.DateFormatter;
import com.dalnonex.common.util.XMLStreamWriterWrapper;
import com.dalnonex.tools.scommand.ResultXml;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class JunitXmlFormatter implements Formatter {

	private static final String ROOT_NAME = "root";

	private PrintStream out;
	private String className;
	private XMLStreamWriter xml;
	private String url;
	/**
	 * Set by onComplete; once it is true, onError writes nothing.
	 */
	private boolean finished;

	public JunitXmlFormatter(String name, PrintStream out, String connectUrl) {
		this.className = name;
		this.out = out;
		this.url = connectUrl;
	}

	@Override
	public void onFinished(InstanceStatus status,
			List<ValidationResult> validationResults) throws XMLStreamException {
		// Total time is in milliseconds and is converted to seconds, so 2500 becomes "2.5"; when
		// there are no details the time is "0".
		String time = (status.getDetails() == null) ? "0" : Float.toString(status.getDetails().getTotalTime() / 1000f);
		int numErrors = 0;
		int numFailures = 0;
		String statusText;

		statusText = status.getCurrentState();
		long resultID = status.getResultID();
		// A result ID of -1 is reported as "NA".
		String resultIDString = (resultID==-1) ? "NA" : Long.toString(resultID);
		// A Stopped, Aborted or Failed state, or statistics that flag errors, marks the single
		// case as failed. Failures becomes 1, and errors takes the statistics' total error count,
		// or 0 when any link in the details, result and statistics chain is null.
		if (statusText.equals("Stopped") || statusText.equals("Aborted") || statusText.equals("Failed") ||
				(status.getDetails() != null && status.getDetails().getResult() != null && status.getDetails().getResult().getStatistics() != null) && status.getDetails().getResult().getStatistics().getHasErrors()) {
			numErrors = (int) ((status.getDetails() != null && status.getDetails().getResult() != null && status.getDetails().getResult().getStatistics() != null) ? status.getDetails().getResult().getStatistics().getTotalErrors() : 0);
			numFailures = 1;
		}

		writeSuiteStart(numErrors, numFailures, 1, time);
		startTestCaseWithId(time, resultIDString);

		// The failure element carries the status summary as its message and the status text as its
		// type.
		if(numFailures != 0) {
			xml.writeStartElement("failure");
			xml.writeAttribute("message", status.getSummary());
			xml.writeAttribute("type", status.getStatusText());
			xml.writeEndElement();
		}

		// Each non-null validation result becomes one message element, and null entries are
		// skipped. The fourth argument tells whether an expected value was given with no actual
		// value.
		if (validationResults != null && validationResults.size() > 0) {
			xml.writeStartElement("messages");
			Iterator<ValidationResult> iter = validationResults.iterator();
			while(iter.hasNext()) {
				ValidationResult result = iter.next();
				if (result != null) {
					ResultXml.writeElement(xml, "message", result.isValid(), ((result.getExpected() != null) && (result.getActual() == null)), result.getName(), result.getDescription(), result.getMessage());
				}
			}
			xml.writeEndElement();
		}

		closeElement();  // close testcase
		endDocument();  // close testsuite
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onLoad(String instanceId) {
		
	}

	@Override
	public void onComplete() throws XMLStreamException {
		finished = true;
		out.println();
	}

	@Override
	public void onWaiting() {
		
	}

	@Override
	public void onError(Exception e) throws XMLStreamException {
    // The error suite reports 1 error, 0 failures, 1 test and a time of "0". The message attribute
    // is left out when the exception has no message, and the stack trace becomes the element's
    // text.
    if (!finished) {
      // report the error as a test suite holding a single test case in error
		  String time = "0";

		  writeSuiteStart(1, 0, 1, time);
		  startTestCase(time);

		  xml.writeStartElement("error");
		  if (e.getMessage() != null) {
		    xml.writeAttribute("message", e.getMessage());
		  }
		  xml.writeAttribute("type", e.getClass().getName());
		  xml.writeCharacters(stackTraceOf(e));
		  xml.writeEndElement();

		  closeElement();  // close testcase
		  endDocument();  // close testsuite
    }
  }

	/**
	 * Starts the JUnit XML document and opens its testsuite element.
	 */
	private void writeSuiteStart(int numErrors, int numFailures, int testCount, String execTime) throws XMLStreamException {
		// Every call creates a new writer over out, so each report is a separate XML document on
		// the stream; the xml field stays null until the first call.
		xml = new XMLStreamWriterWrapper(XMLOutputFactory.newInstance().createXMLStreamWriter(out));

		xml.writeStartDocument();
		xml.writeStartElement("testsuite");
		{
			xml.writeAttribute("errors", Integer.toString(numErrors));
			xml.writeAttribute("failures", Integer.toString(numFailures));
			xml.writeAttribute("hostname", getHostName());
			xml.writeAttribute("name", toClassName(className));
			xml.writeAttribute("tests", Integer.toString(testCount));
			xml.writeAttribute("time", execTime);
			xml.writeAttribute("timestamp", DateFormatter.formatTimestamp(new Date()));
			xml.writeAttribute("url", url);
		}
	}
	
	private void startTestCase(String time) throws XMLStreamException {
		// An empty ID makes writeTestCaseAttributes leave out the resultID attribute.
		startTestCaseWithId(time, "");
	}

	private void startTestCaseWithId(String time, String resultId) throws XMLStreamException {
		
		writeTestCaseAttributes(time, resultId, className);
	}


	/**
	 * The testcase element is left open so the caller can add failure and message children. The
	 * classname comes from RepositoryNames.getParentPath of the path, converted to dots by
	 * toClassName, and the name comes from RepositoryNames.getName.
	 */
	private void writeTestCaseAttributes(String time, String resultId, String compositionPath) throws XMLStreamException {
		
		xml.writeStartElement("testcase");
		{
			xml.writeAttribute("classname", toClassName(RepositoryNames.getParentPath(compositionPath)));
			xml.writeAttribute("name", RepositoryNames.getName(compositionPath));
			if( !resultId.equals("") ) {
				xml.writeAttribute("resultID", resultId);
			}
			xml.writeAttribute("time", time);
		}
	}


	private void closeElement() throws XMLStreamException {
		xml.writeEndElement();
	}

	/**
	 * Closes the testsuite element, so closeElement must already have closed the test case;
	 * otherwise this call would close the test case instead.
	 */
	private void endDocument() throws XMLStreamException {
		xml.writeEndElement();
		xml.flush();
	}

	private String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// If the local host cannot be resolved, the hostname attribute is empty instead of an
			// exception being thrown.
			return "";
		}
	}

	private String stackTraceOf(Exception e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		return stackTrace.toString();
	}

	/**
	 * Transforms a repository path into a Java class name.
	 *
	 * @param csPath A path to a folder or composition in the repository. Must begin with '/'.
	 * @return The corresponding JUnit class name.
	 */
	private String toClassName(String csPath) {
		// Drops the leading '/' and turns each '/' into '.', so "/Tests/Login" becomes
		// "Tests.Login"; the path "/" leaves an empty string, which is reported as "root".
		String className = csPath.substring(1).replace('/', '.');
		if (className.isEmpty()) {
			className = JunitXmlFormatter.ROOT_NAME;
		}
		return className;
	}

	@Override
	public void onResults(List<ResultInfo> results, List<List<ValidationResult>> validationResults) throws Exception {
		// The suite's time and failure count come only from the first result, while the test count
		// covers every result. An empty list throws at get(0) before anything is written.
		float totalTime = results.get(0).getTotalTime() / 1000f;

		writeSuiteStart(0, (int)results.get(0).getCounts().getTotalErrors(), results.size(), Float.toString(totalTime));

		int numFailures = 0;

		for(int i=0; i<results.size(); i++) {
			ResultInfo result = results.get(i);
			boolean failuresRecorded = false;

			float execTime = result.getTotalTime()/1000f;

      long resultID = result.getResultID();
			String status = result.getStatus();
			String execTimeString = Float.toString(execTime);
      String resultIDString = (resultID==-1) ? "NA" : Long.toString(resultID);
			// A Stopped, Aborted or Failed status, or any errors, adds a failure child that holds
			// the result's summary and status.
			if (status.equals("Stopped") || status.equals("Aborted") || status.equals("Failed") || result.getCounts().getTotalErrors() > 0) {
				numFailures += result.getCounts().getTotalErrors();
				failuresRecorded = true;
			}

			writeTestCaseAttributes(execTimeString, resultIDString, result.getCompositionPath());

			if (failuresRecorded) {
				xml.writeStartElement("failure");
				xml.writeAttribute("message", result.getSummary());
				xml.writeAttribute("type", result.getStatus());
				xml.writeEndElement();
			}

      if (validationResults != null) {
        // validationResults is read with the same index as results, so when it is present it needs
        // one entry per result; a null or empty entry adds no messages element.
        List<ValidationResult> list = validationResults.get(i);
        if (list != null && list.size() > 0) {
          xml.writeStartElement("messages");
          Iterator<ValidationResult> iter = list.iterator();
          while (iter.hasNext()) {
            ValidationResult v = iter.next();
            if (v != null) {
              ResultXml.writeElement(xml, "message", v.isValid(), ((v.getExpected() != null) && (v.getActual() == null)), v.getName(), v.getDescription(), v.getMessage());
            }
          }
          xml.writeEndElement();
        }
      }


			// Each test case is closed before the next one starts, and the suite is closed once
			// after the loop.
			closeElement();
		}

		endDocument();
	}
}
