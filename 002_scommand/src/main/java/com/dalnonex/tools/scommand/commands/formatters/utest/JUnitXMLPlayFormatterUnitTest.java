package com.dalnonex.tools.scommand.commands.formatters.utest;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatusDetails;
import com.dalnonex.common.util.XmlDocument;
import com.dalnonex.tools.scommand.commands.formatters.JUnitXMLFormatter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * Unit test the {@link JUnitXMLFormatter} class.
 */
public class JUnitXMLPlayFormatterUnitTest extends TestCase
{
	public void testFinalStatus()
	    throws Exception
	{
		InstanceStatus status = new InstanceStatus();
		status.setCurrentState("foo");
		status.setSummary("foo summary");
		status.setStatusText("foo status");

		InstanceStatusDetails details = new InstanceStatusDetails();
		details.setTotalTime(12345);

		status.setDetails(details);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(stream);

		JUnitXMLFormatter formatter = new JUnitXMLFormatter("/Foo Folder/Foo Composition",
		                                                                    print,
		                                                                    "http://127.0.0.1:8080/concerto");

		// Format the results.
		formatter.onFinish(status, null);

		// Get the xml doc.
		String document = stream.toString();

		// Parse the XML document.
		XmlDocument parser = new XmlDocument(document);

		// Validate the results.
		Element element = parser.getDocumentElement();

		assertEquals("Incorrect element name.", "testsuite", element.getNodeName());
		assertEquals("Incorrect 'errors' attribute value.", "0", element.getAttribute("errors"));
		assertEquals("Incorrect 'failures' attribute value.", "0", element.getAttribute("failures"));
		assertEquals("Incorrect 'name' attribute value.", "Foo Folder.Foo Composition", element.getAttribute("name"));
		assertEquals("Incorrect 'tests' attribute value.", "1", element.getAttribute("tests"));
		assertEquals("Incorrect 'time' attribute value.", "12.345", element.getAttribute("time"));
	}
}
