package com.dalnonex.tools.scommand.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* Contains a single threshold evaluation definition.
*/
public class ThresholdRule {

    /**
     * Defines a simple enumeration to store the threshold evaluation result.
     */
    public enum ThresholdResult {
        THRESHOLD_MET,
        THRESHOLD_EXCEEDED,
        THRESHOLD_ERROR;
    }

    // The possible threshold metrics and the corresponding metric unit and value type
    // that can be used for evaluation.
    private static final ThresholdRule METRIC_INSTANCE = new ThresholdRule(null, null, 0);
    /**
     * Maps a metric name to the position of its raw value in the measurements array passed to
     * evaluate. Positions run from 1 to 13, so that array must reach any index that gets looked
     * up.
     */
    private static final Map<String, Metric> METRICS;
    static {
        Map<String, Metric> tempMap = new HashMap<String, Metric>();
        tempMap.put("MinResponseTime", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 1));
        tempMap.put("MaxResponseTime", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 2));
        tempMap.put("TotalBytesSent", METRIC_INSTANCE.new Metric(MetricUnit.BYTES, ValueType.INT, 3));
        tempMap.put("TotalBytesReceived", METRIC_INSTANCE.new Metric(MetricUnit.BYTES, ValueType.INT, 4));
        tempMap.put("CountCompleted", METRIC_INSTANCE.new Metric(MetricUnit.COUNT, ValueType.INT, 5));
        tempMap.put("TotalResponseTime", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 6));
        tempMap.put("ResponseCount", METRIC_INSTANCE.new Metric(MetricUnit.COUNT, ValueType.INT, 7));
        tempMap.put("MinimumTransactionCount", METRIC_INSTANCE.new Metric(MetricUnit.COUNT, ValueType.INT, 8));
        tempMap.put("90thPercentile", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.FLOAT, 9));
        tempMap.put("MinPageEffectiveDuration", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 10));
        tempMap.put("MaxPageEffectiveDuration", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 11));
        tempMap.put("PageEffectiveDuration", METRIC_INSTANCE.new Metric(MetricUnit.MSECS, ValueType.INT, 12));
        tempMap.put("CountStarted", METRIC_INSTANCE.new Metric(MetricUnit.COUNT, ValueType.INT, 13));
        // Wrapped as unmodifiable so that evaluate always reads this fixed table.
        METRICS = Collections.unmodifiableMap(tempMap);
    }

    /**
     * The toString text of each unit is what evaluate appends after the numbers, for example "ms".
     */
    private enum MetricUnit {
        BYTES {
            public String toString() { return "Bytes"; }
        },
        MSECS {
            public String toString() { return "ms"; }
        },
        ERRORS {
            public String toString() { return "Errors"; }
        },
        COUNT {
            public String toString() { return "times"; }
        }
    }

    private enum ValueType {
        INT,
        FLOAT
    }

    private class Metric {
        public MetricUnit unit;
        public ValueType valueType;
        public int index;

        public Metric(MetricUnit unit, ValueType valueType, int index) {
            this.unit = unit;
            this.valueType = valueType;
            this.index = index;
        }
    }

    private String metricName;
    private String label;
    private float threshold;
    private float value;

    /**
     * Constructs a new <code>ThresholdRule</code> instance with the specified field values.
     *
     * @param label Description for the item being measured
     * @param metricName The metric name to be evaluated for this threshold
     * @param threshold The threshold value used to measure against
     */
    public ThresholdRule(String label, String metricName, float threshold) {
        this.metricName = metricName;
        this.label = label;
        this.threshold = threshold;
    }

    /**
     * Gets the metric name used for the threshold evaluation.
     *
     * @return The metric used for the threshold evaluation.
     */
    public String getMetricName() {
        return metricName;
    }

    /**
     * Gets the label used for the threshold evaluation. The label is simply a descriptor for the item being measured.
     *
     * @return The label used for the threshold evaluation.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the threshold limit value used for the threshold evaluation.
     *
     * @return The threshold limit value used for the threshold evaluation.
     */
    public float getThreshold() {
        return threshold;
    }

    /**
     * Gets the measured value used for the threshold evaluation.
     *
     * @return The measured value used for the threshold evaluation.
     */
    public float getValue() {
        return value;
    }

    /**
     * Evaluates the metric value for a specific item.
     *
     * @param measurements The collection of measurements for all metrics on a measurement item; for example, tag or script name.
     * @param errorCount The measurement used for the ErrorsPerTransaction metric.
     * @param errorText A reference to a buffer to return the generated error message.
     * @return The result of applying the evaluation rule.
     */
    public ThresholdResult evaluate(String[] measurements, String errorCount, StringBuilder errorText) {
        ThresholdResult thresholdMetFlag = ThresholdResult.THRESHOLD_MET;
        Metric metric = null;

        // Averages are derived from two raw measurements, and their names are not keys in METRICS.
        // For example, TotalResponseTime 1500 and ResponseCount 3 give 500. A count of 0 gives 0,
        // not the Infinity or NaN that float division would produce.
        if (metricName.equals("AverageResponseTime")) {
            Metric totalMetric = METRICS.get("TotalResponseTime");
            Metric countedMetric = METRICS.get("ResponseCount");

            float count = Float.parseFloat(measurements[countedMetric.index]);
            if (count == 0) {
                value = 0;
            }
            else {
                value = Float.parseFloat(measurements[totalMetric.index]) / count;
            }

            metric = new Metric(MetricUnit.MSECS, ValueType.FLOAT, 0);
        } else if (metricName.equals("AverageDuration")) {
            Metric totalMetric = METRICS.get("PageEffectiveDuration");
            Metric countedMetric = METRICS.get("CountStarted");

            float count = Float.parseFloat(measurements[countedMetric.index]);
            if (count == 0) {
                value = 0;
            }
            else {
                value = Float.parseFloat(measurements[totalMetric.index]) / count;
            }

            metric = new Metric(MetricUnit.MSECS, ValueType.FLOAT, 0);
        } else if (metricName.equals("ErrorsPerTransaction")) {
            // Float.parseFloat throws NumberFormatException on non-numeric text and
            // NullPointerException on null, here and in every other branch.
            value = Float.parseFloat(errorCount);
            metric = new Metric(MetricUnit.ERRORS, ValueType.INT, 0);
        } else if (metricName.equals("MinDuration")) {
            value = Float.parseFloat(measurements[METRICS.get("MinPageEffectiveDuration").index]);
            metric = new Metric(MetricUnit.MSECS, ValueType.FLOAT, 0);
        }  else if (metricName.equals("MaxDuration")) {
            value = Float.parseFloat(measurements[METRICS.get("MaxPageEffectiveDuration").index]);
            metric = new Metric(MetricUnit.MSECS, ValueType.FLOAT, 0);
        } else {
            // An unknown name returns THRESHOLD_ERROR before value or errorText is touched.
            metric = METRICS.get(metricName);
            if (null == metric) {
                return ThresholdResult.THRESHOLD_ERROR;
            }
            value = Float.parseFloat(measurements[metric.index]);
        }

        // Names starting with "Min" (including MinimumTransactionCount and MinDuration) are lower
        // bounds, and every other name is an upper bound. For example, MinimumTransactionCount
        // with threshold 10 and value 8 is exceeded. A value equal to the threshold always counts
        // as met.
        if (metricName.startsWith("Min")) {
            if (value < threshold) {
                thresholdMetFlag = ThresholdResult.THRESHOLD_EXCEEDED;
            }
        } else {
            if (value > threshold) {
                thresholdMetFlag = ThresholdResult.THRESHOLD_EXCEEDED;
            }
        }

        // format the threshold and the measured value for the message
        String sValue;
        String sThreshold;

        // INT metrics are rounded only for display; the comparison above used the unrounded
        // floats. For example, a threshold of 2.5 is shown as 3.
        if (metric.valueType == ValueType.FLOAT) {
            sValue       = Float.toString(value);
            sThreshold   = Float.toString(threshold);
        }
        else {
            sValue       = Integer.toString(Math.round(value));
            sThreshold   = Integer.toString(Math.round(threshold));
        }

        // Appended whether or not the threshold was met, and the buffer is never cleared, so
        // reusing it accumulates text. Example: "500.0 400.0 ms".
        errorText.append(sValue).append(" ").append(sThreshold).append(" ").append(metric.unit);

        return thresholdMetFlag;
    }

    @Override
    public String toString() {
        return label + " - " + metricName + " - threshold=" + threshold + " ";
    }
}
