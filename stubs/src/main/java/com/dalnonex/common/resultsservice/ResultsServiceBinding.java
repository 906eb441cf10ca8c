// Stand-in for the maker's results service interface, written from SCommand's callers and the helpers in
// resultsservice.* that SCommand calls.
package com.dalnonex.common.resultsservice;

import com.dalnonex.common.resultsservice.utilities.ValidationResult;

public interface ResultsServiceBinding
{
  /** The service's state: the IDs of the results being recorded. */
  ResultsServiceStatus getResultsServiceStatus(RSRepositoryInformation repository);

  /** The URL of the results service that keeps the result; null if no service keeps it. */
  String getResultLocation(RSRepositoryInformation repository, long resultID);

  /** The result's details; null if there is no such result. */
  ResultInfo getResultInfo(RSRepositoryInformation repository, long resultID);

  /** The IDs of the result's direct child results (those of the compositions a playlist played, ...). */
  long[] getChildResultIDs(RSRepositoryInformation repository, long resultID);

  /** The outcomes of the validations that ran in the result. */
  ValidationResult[] getValidationResults(RSRepositoryInformation repository, long resultID);

  /**
   * Runs a query on the container aggregates of the result and of its child results down to hierarchy levels
   * (0: the result only), giving up after timeoutSeconds; returns the rows, each cell as text. The statement is
   * "SELECT c, ... FROM ContainerAggregates A [WHERE w AND ...] [GROUP BY Container.Name] [ORDER BY Container.Name]";
   * a column c is Container.Name, SUM(A.Metric) or COALESCE(SUM(A.Metric), default), a condition w is
   * Container.Name IN ('name', ...) (quotes doubled within a name) or A.Field=number.
   */
  String[][] queryAggregates(RSRepositoryInformation repository, long resultID, int hierarchy, int timeoutSeconds,
      String statement);
}
