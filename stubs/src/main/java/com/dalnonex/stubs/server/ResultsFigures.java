// The figures a result holds for one container (a row of the results service's ContainerAggregates). Not the real
// server.
package com.dalnonex.stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregate figures of one container in one result, by column name of the ContainerAggregates rows, worked out
 * from what the composition says each play of the container yields (see MaestroServiceImpl).
 */
final class ResultsFigures {

  /** The ClipElementType of a container's row, which the error query of PlayCommand selects. */
  static final int CONTAINER_ELEMENT_TYPE = 6;

  private final String container;
  private final Map<String, Double> columns = new LinkedHashMap<String, Double>();

  /**
   * Works out the figures of a container.
   *
   * @param container the container name.
   * @param count how many times it plays.
   * @param errors how many of these plays fail.
   * @param responseTime the response time of each play, in ms.
   * @param duration how long each play lasts, in ms.
   * @param bytesSent the bytes each play sends.
   * @param bytesReceived the bytes each play receives.
   */
  ResultsFigures(String container, long count, long errors, long responseTime, long duration, long bytesSent,
      long bytesReceived) {
    this.container = container;
    columns.put("ClipElementType", (double) CONTAINER_ELEMENT_TYPE);
    columns.put("CountStarted", (double) count);
    columns.put("CountCompleted", (double) (count - errors));
    columns.put("TotalErrors", (double) errors);
    columns.put("ResponseCount", (double) count);
    columns.put("MinResponseTime", (double) responseTime);
    columns.put("MaxResponseTime", (double) responseTime);
    columns.put("TotalResponseTime", (double) (responseTime * count));
    columns.put("Percentile90", (double) responseTime);
    columns.put("MinPageEffectiveDuration", (double) duration);
    columns.put("MaxPageEffectiveDuration", (double) duration);
    columns.put("PageEffectiveDuration", (double) (duration * count));
    columns.put("TotalBytesSent", (double) (bytesSent * count));
    columns.put("TotalBytesReceived", (double) (bytesReceived * count));
  }

  /**
   * Tells whether rows have a column of the given name.
   *
   * @param column the column name, e.g. TotalBytesSent.
   * @return true if they have.
   */
  static boolean isColumn(String column) {
    return new ResultsFigures("", 0, 0, 0, 0, 0, 0).columns.containsKey(column);
  }

  String getContainer() {
    return container;
  }

  /**
   * Gets the figures by column name.
   *
   * @return the columns (read only).
   */
  Map<String, Double> getColumns() {
    return Collections.unmodifiableMap(columns);
  }

  long getErrors() {
    return columns.get("TotalErrors").longValue();
  }

  long getCount() {
    return columns.get("CountStarted").longValue();
  }
}
