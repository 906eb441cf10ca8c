// Stand-in for the maker's ResultsUtils, written from SCommand's callers: ResultsRequestUtil under another name.
package com.dalnonex.common.resultsservice.utilities;

import java.util.ArrayList;
import java.util.List;

import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;

public class ResultsUtils
{
  /** ResultsRequestUtil.getValidationResults, as ValidationMessages. */
  public static List<ValidationMessage> getResults(ResultsServiceBinding binding, RSRepositoryInformation info,
      long resultID)
  {
    List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
    for (ValidationResult result : ResultsRequestUtil.getValidationResults(binding, info, resultID, null))
      messages.add(new ValidationMessage(result));
    return messages;
  }
}
