// Stand-in for the maker's ResultsRequestUtil, written from SCommand's callers: fetches a result's validation
// outcomes and writes the percentile column of an aggregate query. ResultsUtils is this under another name.
package com.dalnonex.common.resultsservice.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.serverlist.ServerList;

public class ResultsRequestUtil
{
  /** The outcomes of the validations that ran in the result, in a list the caller may add to. */
  public static List<ValidationResult> getValidationResults(ResultsServiceBinding binding,
      RSRepositoryInformation info, long resultID, ServerList serverList)
  {
    ValidationResult[] results = binding.getValidationResults(info, resultID);
    return (results == null) ? new ArrayList<ValidationResult>() : new ArrayList<ValidationResult>(Arrays.asList(results));
  }

  /**
   * The query column of the given percentile of response times, e.g. COALESCE(SUM(CA.Percentile90), 0.0): summed
   * over the grouped rows when aggregate, defaultValue where there is none.
   */
  public static String percentileColumns(String prefix, int percentile, double defaultValue, boolean aggregate)
  {
    String column = prefix + "Percentile" + percentile;
    return "COALESCE(" + (aggregate ? "SUM(" + column + ")" : column) + ", " + defaultValue + ")";
  }
}
