/*
 * Tests ThresholdRule.evaluate against a limit of 50, expecting THRESHOLD_MET for a value just on
 * the passing side and THRESHOLD_EXCEEDED for one just on the failing side. Each named threshold
 * reads one slot of a 14-entry statistics array, and the testThreshold helper sets only that slot,
 * leaving the rest at "0". For MAX thresholds 49 passes and 51 fails, and MIN swaps the two
 * values. ErrorsPerTransaction instead passes its value through the error-count argument.
 */
package com.dalnonex.tools.scommand.commands.utest;

import com.dalnonex.tools.scommand.commands.ThresholdRule;
import com.dalnonex.tools.scommand.commands.ThresholdRule.ThresholdResult;

import junit.framework.TestCase;

public class CompositionThresholdTests extends TestCase {

	public void testMinResponseTimeThreshold() throws Exception {
		// MinResponseTime reads slot 1 as a lower bound, so 51 should meet the limit of 50 and 49
		// should exceed it.
		testThreshold("MinResponseTime", 1, PassType.MIN);
	}
	
	public void testMaxResponseTimeThreshold() throws Exception {
		testThreshold("MaxResponseTime", 2, PassType.MAX);
	}
	
	public void testTotalBytesSentThreshold() throws Exception {
		testThreshold("TotalBytesSent", 3, PassType.MAX);
	}
	
	public void testTotalBytesReceivedThreshold() throws Exception {
		testThreshold("TotalBytesReceived", 4, PassType.MAX);
	}
	
	public void testCountCompletedThreshold() throws Exception {
		testThreshold("CountCompleted", 5, PassType.MAX);
	}
	
	public void testTotalResponseTimeThreshold() throws Exception {
		testThreshold("TotalResponseTime", 6, PassType.MAX);
	}
	
	public void testResponseCountThreshold() throws Exception {
		testThreshold("ResponseCount", 7, PassType.MAX);
	}
	
	public void testMinimumTransactionThreshold() throws Exception {
		// MinimumTransactionCount is a lower bound on slot 8, so a higher count is the passing
		// one.
		testThreshold("MinimumTransactionCount", 8, PassType.MIN);
	}
	
	public void test90thPercentileThreshold() throws Exception {
		testThreshold("90thPercentile", 9, PassType.MAX);
	}
	
	public void testMinPageEffectiveDurationThreshold() throws Exception {
		testThreshold("MinPageEffectiveDuration", 10, PassType.MIN);
	}
	
	public void testMaxPageEffectiveDurationThreshold() throws Exception {
		testThreshold("MaxPageEffectiveDuration", 11, PassType.MAX);
	}
	
	public void testPageEffectiveDurationThreshold() throws Exception {
		testThreshold("PageEffectiveDuration", 12, PassType.MAX);
	}	
	
	public void testCountStartedThreshold() throws Exception {
		testThreshold("CountStarted", 13, PassType.MAX);
	}
	
	public void testErrorsPerTransactionThreshold() throws Exception {
		// The error count is checked against the limit 50.0F, with 49 expected to meet it and 51
		// to exceed it, as in the MAX case.
		ThresholdRule rule = new ThresholdRule("Trans1", "ErrorsPerTransaction", 50.0F);
		// Every statistic is zero, so only the error count can change the outcome between the two
		// evaluations.
		String[] passStats = new String[] { "0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0" }; 
		String[] failStats = new String[] { "0", "0", "0", "0", 
									        "0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0" };
		
		String errorCount = "49";
		StringBuilder b = new StringBuilder();
		ThresholdResult result = rule.evaluate(passStats, errorCount, b);
		System.out.println(b);
		assertEquals("Comparison Result for " + "ErrorsPerTransaction" + " (Pass): ", ThresholdResult.THRESHOLD_MET, result);
		
		errorCount = "51";
		b = new StringBuilder();
		result = rule.evaluate(failStats, errorCount, b);
		System.out.println(b);
		assertEquals("Comparison Result for " + "ErrorsPerTransaction" + " (Fail): ", ThresholdResult.THRESHOLD_EXCEEDED, result);
	}
	
	/**
	 * The index picks the statistics slot that the named threshold is read from; these tests never
	 * set slot 0.
	 */
	public void testThreshold(String thresholdName, int index, PassType passType) {
		ThresholdRule rule = new ThresholdRule("Trans1", thresholdName, 50.0F);
		String[] passStats = new String[] { "0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0" }; 
		String[] failStats = new String[] { "0", "0", "0", "0", 
									        "0", "0", "0", "0", 
									  		"0", "0", "0", "0", 
									  		"0", "0" };
		
		// Example with the limit of 50: a MAX threshold should pass 49 and fail 51, while a MIN
		// threshold should pass 51 and fail 49.
		if (passType == PassType.MAX) {
			passStats[index] = "49";
			failStats[index] = "51";
		} else { // "min"
			passStats[index] = "51";
			failStats[index] = "49";
		}
		
		// The error count stays empty here because the tested value is carried only in the
		// statistics array.
		String errorCount = "";
		StringBuilder b = new StringBuilder();
		ThresholdResult result = rule.evaluate(passStats, errorCount, b);
		System.out.println(b);
		assertEquals("Comparison Result for " + thresholdName + " (Pass): ", ThresholdResult.THRESHOLD_MET, result);
		
		// A new StringBuilder keeps the printed explanation of the failing evaluation apart from
		// the passing one.
		b = new StringBuilder();
		result = rule.evaluate(failStats, errorCount, b);
		System.out.println(b);
		assertEquals("Comparison Result for " + thresholdName + " (Fail): ", ThresholdResult.THRESHOLD_EXCEEDED, result);
	}
	
	/**
	 * Marks a threshold as an upper (MAX) or lower (MIN) bound, which decides which side of 50
	 * should pass.
	 */
	private enum PassType {
		MAX,
		MIN;
	}
}
