/*
 * Checks the XML that the JUnit-style formatters print for a play. Each test points a formatter at
 * a PrintStream over a ByteArrayOutputStream and fires one event: a final status, batch results or
 * an error. It then parses the captured text as XML and asserts on the root testsuite element and
 * its testcase children. Two similarly named classes are covered, JunitXmlFormatter with
 * onFinished and JUnitXMLFormatter with onFinish, and one test also runs XMLFormatter,
 * PlayMessageFormatter and EventFormatter on a status without details. Output that is not
 * well-formed XML fails at the parse step, before any assertion.
 */
package com.dalnonex.tools.scommand.commands.formatters.utest;

import com.dalnonex.common.maestro.webservice.InstanceResult;
import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatusDetails;
import com.dalnonex.common.maestro.webservice.ResultStatistics;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.util.XmlDocument;
import com.dalnonex.common.xml.XPathUtil;
import com.dalnonex.common.xml.XmlParser;
import com.dalnonex.tools.scommand.commands.PlayCommand;
import com.dalnonex.tools.scommand.commands.StartCommand;
import com.dalnonex.tools.scommand.commands.formatters.EventFormatter;
import com.dalnonex.tools.scommand.commands.formatters.JUnitXMLFormatter;
import com.dalnonex.tools.scommand.commands.formatters.JunitXmlFormatter;
import com.dalnonex.tools.scommand.commands.formatters.PlayMessageFormatter;
import com.dalnonex.tools.scommand.commands.formatters.XMLFormatter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tests the JunitXmlFormatter
 * 
 */
public class JUnitXMLPlayFormatterUnitTest extends TestCase {    
	
    /**
     * Verifies the XML output for a final status, where no result status is returned
     */
    public void testFinalStatus() throws Exception {
        // A current state of foo, with no result attached, is expected to give zero errors and
        // zero failures below.
        InstanceStatus stat = new InstanceStatus();
        stat.setCurrentState("foo");
        stat.setSummary("foo summary");
        stat.setStatusText("foo status");
        
        InstanceStatusDetails details = new InstanceStatusDetails();
        // 12345 ms becomes the suite time 12.345: the milliseconds are divided by 1000 and printed
        // as seconds.
        details.setTotalTime(12345L);
        
        stat.setDetails(details);
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The path /Foo Folder/Foo Composition is expected back as the suite name Foo Folder.Foo
        // Composition, with the leading slash dropped and the inner slash turned into a dot. No
        // assertion in this class checks the URL argument.
        JunitXmlFormatter formatter = new JunitXmlFormatter("/Foo Folder/Foo Composition", new PrintStream(output), "http://127.0.0.1:8080/concerto");
        
        // Generate the output
        formatter.onFinished(stat, null);
        
        // Get the output
        String outputStr = output.toString();
        
        // parse into a DOM tree for easier checking
        XmlParser builder = new XmlParser(outputStr);
        Element outputDocument = builder.getDocumentElement();
        
        assertEquals("Incorrect element name.", "testsuite", outputDocument.getNodeName());
        assertEquals("Incorrect 'errors' attribute value.", "0", outputDocument.getAttribute("errors"));
        assertEquals("Incorrect 'failures' attribute value.", "0", outputDocument.getAttribute("failures"));        
        assertEquals("Incorrect 'name' attribute value.", "Foo Folder.Foo Composition", outputDocument.getAttribute("name"));        
        // A single final status counts as one test even though no result list was given.
        assertEquals("Incorrect 'tests' attribute value.", "1", outputDocument.getAttribute("tests"));        
        assertEquals("Incorrect 'time' attribute value.", "12.345", outputDocument.getAttribute("time")); 
    }

    /**
     * Verifies that each formatter reports a final status that has no details, with a time of 0.
     */
    public void testFinalStatusWithoutDetails() throws Exception {
        // No details are set on this status, and each formatter must still report a time of 0.
        InstanceStatus stat = new InstanceStatus();
        stat.setCurrentState("Failed");
        stat.setSummary("foo summary");
        stat.setStatusText("foo status");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // All five formatters share one PrintStream. Calling output.reset() between them empties
        // the buffer, so each parse sees only one formatter's document.
        PrintStream print = new PrintStream(output, true);

        new JunitXmlFormatter("/Foo", print, "http://127.0.0.1:8080/concerto").onFinished(stat, null);
        assertEquals("0", new XmlParser(output.toString()).getDocumentElement().getAttribute("time"));
        output.reset();
        new JUnitXMLFormatter("/Foo", print, "http://127.0.0.1:8080/concerto").onFinish(stat, null);
        assertEquals("0", new XmlParser(output.toString()).getDocumentElement().getAttribute("time"));
        output.reset();
        // XMLFormatter is driven through onLoad, onFinish and onEnd in that order. The time is
        // read from the TotalTime child of its root.
        XMLFormatter xml = new XMLFormatter("Composition", "/Foo", print);
        xml.onLoad("1");
        xml.onFinish(stat, null);
        xml.onEnd();
        assertEquals("0", XPathUtil.selectNode(new XmlParser(output.toString()).getDocumentElement(), "./TotalTime").getTextContent());
        output.reset();
        // No reset separates the two text formatters, so the buffer must hold the same finished
        // line twice. Failed comes from the current state set above, and each line ends with the
        // platform's separator.
        new PlayMessageFormatter(new PlayCommand(), "Composition", "/Foo", print).onFinished(stat, null);
        new EventFormatter(new StartCommand(), "Composition", "/Foo", print).onFinish(stat, null);
        String finished = "Composition finished: Failed, time 0 ms, 0 error(s)." + System.lineSeparator();
        assertEquals(finished + finished, output.toString());
    }
    
    /**
     * Verifies the XML output for a final status, where results are returned by a batch test.
     */
    public void testFinalStatusWithMultipleResults() throws Exception {

        // Builds three results with total times of 1, 2 and 3 ms, ids 0 to 2, and paths /Temp/Foo0
        // to /Temp/Foo2.
        List<ResultInfo> results = new ArrayList<ResultInfo>();
        
        for (int i = 0; i < 3; i++) {
            ResultInfo info = new ResultInfo();
            
            info.setTotalTime(i + 1);
            info.setStatus("Completed");
            info.setResultID((long)i);
            info.setCompositionPath("/Temp/Foo" + i);
            results.add(info);
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        JunitXmlFormatter formatter = new JunitXmlFormatter("/Foo Folder/Foo Composition", new PrintStream(output), "http://127.0.0.1:8080/concerto");
        
        // Generate the output
        formatter.onResults(results, null);
        
        // Get the output
        String outputStr = output.toString();
        
        // parse into a DOM tree for easier checking
        XmlParser builder = new XmlParser(outputStr);
        Element outputDocument = builder.getDocumentElement();
        
        assertEquals("Incorrect element name.", "testsuite", outputDocument.getNodeName());
        
        NodeList testCaseNodes = outputDocument.getElementsByTagName("testcase");
        
        // One testcase is expected per result, in the order of the list.
        assertEquals("Incorrect number of testcase nodes.", 3, testCaseNodes.getLength());
        
        for (int i = 0; i < testCaseNodes.getLength(); ++i) {
            // The name keeps only the last path segment (/Temp/Foo1 gives Foo1). The time is in
            // seconds (2 ms gives 0.002), and resultID is the id as text. The 0.00 prefix fits
            // only while i + 1 is a single digit.
            assertEquals("Incorrect name.", "Foo" + i, testCaseNodes.item(i).getAttributes().getNamedItem("name").getNodeValue());
            assertEquals("Incorrect time.", "0.00" + (i+1), testCaseNodes.item(i).getAttributes().getNamedItem("time").getNodeValue());
            assertEquals("Incorrect resultID.", String.valueOf(i), testCaseNodes.item(i).getAttributes().getNamedItem("resultID").getNodeValue());            
        }
    }

    /**
     * Tests the JUnit XML output when an exception occurs with a null exception message.
     */
    public void testExceptionWithoutMessage() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        JunitXmlFormatter formatter = new JunitXmlFormatter("/Foo Folder/Foo Composition", new PrintStream(output), "http://127.0.0.1:8080/concerto");

        // Generate the output
        formatter.onError(new NullPointerException());
        
        // Get the output
        String outputStr = output.toString();
        
        // parse into a DOM tree for easier checking
        XmlParser builder = new XmlParser(outputStr);
        Element outputDocument = builder.getDocumentElement();
        
        assertEquals("Incorrect element name.", "testsuite", outputDocument.getNodeName());
        // Even with a null message, the error is counted once and reported under testcase/error,
        // with the exception's class name as its type.
        assertEquals("Incorrect 'errors' attribute value.", "1", outputDocument.getAttribute("errors")); 
        
        Element errorNode = (Element)XPathUtil.selectNode(outputDocument, "./testcase/error");
        
        assertNotNull("<error/> element is missing.", errorNode);
        assertEquals("Incorrect 'type' attribute value.", "java.lang.NullPointerException", errorNode.getAttribute("type")); 

        // The same check runs against JUnitXMLFormatter after the buffer is cleared; only the type
        // attribute is asserted for it.
        output.reset();
        new JUnitXMLFormatter("/Foo Folder/Foo Composition", new PrintStream(output), "http://127.0.0.1:8080/concerto").onError(new NullPointerException());
        errorNode = (Element)XPathUtil.selectNode(new XmlParser(output.toString()).getDocumentElement(), "./testcase/error");
        assertEquals("Incorrect 'type' attribute value.", "java.lang.NullPointerException", errorNode.getAttribute("type"));
    }

	/**
	 * Verifies the XML output of the JUnitXMLFormatter for a final status.
	 */
	public void testJUnitXMLFormatterFinalStatus()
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

		// Holds the same expectations as testFinalStatus, but for JUnitXMLFormatter, with the
		// output parsed by XmlDocument instead of XmlParser.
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

		// A play with errors: one failure, and its error count.
		ResultStatistics statistics = new ResultStatistics();
		// With hasErrors set, the formatter is expected to report one failure and to take the
		// errors attribute from totalErrors, here 3.
		statistics.setHasErrors(true);
		statistics.setTotalErrors(3);
		InstanceResult result = new InstanceResult();
		result.setStatistics(statistics);
		// The result goes onto the details object already attached to the status, and the same
		// formatter instance is called again after a reset. The second document must therefore
		// reflect the added result.
		details.setResult(result);
		stream.reset();
		formatter.onFinish(status, null);
		element = new XmlDocument(stream.toString()).getDocumentElement();
		assertEquals("Incorrect 'errors' attribute value.", "3", element.getAttribute("errors"));
		assertEquals("Incorrect 'failures' attribute value.", "1", element.getAttribute("failures"));
	}
}
