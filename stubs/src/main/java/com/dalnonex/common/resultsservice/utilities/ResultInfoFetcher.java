// Stand-in for the maker's ResultInfoFetcher, written from SCommand's callers: fetches result details (of a result,
// of its children) and runs aggregate queries, giving the rows as text. A call that fails in transport is made
// again on the fallback binding, if one is given.
package com.dalnonex.common.resultsservice.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.logging.Log;
import org.codehaus.xfire.XFireRuntimeException;

import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultCounts;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.serverlist.ServerList;

public class ResultInfoFetcher
{
  private static final ResultInfoFetcher INSTANCE = new ResultInfoFetcher();

  public static ResultInfoFetcher getInstance()
  {
    return INSTANCE;
  }

  /**
   * The result's details, without counts or summary unless asked for. A missing result gives null when allowMissing,
   * else an IllegalArgumentException. log, fallback: null for none.
   */
  public ResultInfo getResultInfo(Log log, ServerList serverList, ResultsServiceBinding binding,
      RSRepositoryInformation info, ResultsServiceBinding fallback, long resultID, boolean allowMissing,
      boolean includeCounts, boolean includeSummary)
  {
    ResultInfo result = call(log, binding, fallback, service -> service.getResultInfo(info, resultID));
    if (result == null)
    {
      if (allowMissing)
        return null;
      throw new IllegalArgumentException("There is no result with ID " + resultID);
    }
    if (!includeCounts)
      result.setCounts(new ResultCounts());
    if (!includeSummary)
      result.setSummary(null);
    return result;
  }

  /** The details of the result's children (of all its descendants, depth first, when recursive), as getResultInfo. */
  public List<ResultInfo> getChildResultInfos(Log log, ServerList serverList, ResultsServiceBinding binding,
      RSRepositoryInformation info, ResultsServiceBinding fallback, long resultID, boolean recursive,
      boolean allowMissing, boolean includeCounts, boolean includeSummary)
  {
    List<ResultInfo> children = new ArrayList<ResultInfo>();
    long[] childIDs = call(log, binding, fallback, service -> service.getChildResultIDs(info, resultID));
    for (long childID : (childIDs == null) ? new long[0] : childIDs)
    {
      ResultInfo child = getResultInfo(log, serverList, binding, info, fallback, childID, allowMissing, includeCounts,
          includeSummary);
      if (child != null)
        children.add(child);
      if (recursive)
        children.addAll(getChildResultInfos(log, serverList, binding, info, fallback, childID, true, allowMissing,
            includeCounts, includeSummary));
    }
    return children;
  }

  /**
   * Runs "select FROM ContainerAggregates alias where groupBy having orderBy" (parts may be empty) on the result (see
   * ResultsServiceBinding.queryAggregates) and returns the rows joined by rowSeparator (null: ","), their cells by
   * columnSeparator (null: "|").
   */
  public String queryAggregates(Log log, ServerList serverList, ResultsServiceBinding binding,
      RSRepositoryInformation info, long resultID, int hierarchy, int timeoutSeconds, String alias, String select,
      String where, String groupBy, String having, String orderBy, String rowSeparator, String columnSeparator)
  {
    StringBuilder statement = new StringBuilder(select.trim()).append(" FROM ContainerAggregates ").append(alias);
    for (String part : new String[] { where, groupBy, having, orderBy })
      if (part != null && part.trim().length() > 0)
        statement.append(' ').append(part.trim());
    if (log != null)
      log.debug("Querying result " + resultID + ": " + statement);
    String[][] rows = binding.queryAggregates(info, resultID, hierarchy, timeoutSeconds, statement.toString());

    StringBuilder text = new StringBuilder();
    for (int i = 0; rows != null && i < rows.length; i++)
    {
      if (i > 0)
        text.append((rowSeparator == null) ? "," : rowSeparator);
      for (int j = 0; j < rows[i].length; j++)
        text.append((j == 0) ? "" : (columnSeparator == null) ? "|" : columnSeparator)
            .append((rows[i][j] == null) ? "" : rows[i][j]);
    }
    return text.toString();
  }

  private static <T> T call(Log log, ResultsServiceBinding binding, ResultsServiceBinding fallback,
      Function<ResultsServiceBinding, T> request)
  {
    try
    {
      return request.apply(binding);
    }
    catch (XFireRuntimeException e)
    {
      if (fallback == null)
        throw e;
      if (log != null)
        log.warn("Results service call failed, making it on the fallback service: " + e.getMessage());
      return request.apply(fallback);
    }
  }
}
