/*
 * Value type for a traffic histogram that Jackson creates through create from the fields from, to,
 * input, output and decoded. create hands them unchanged to a constructor that throws
 * NullPointerException for any null one. As a result, JSON missing any of these fields fails to
 * deserialize.
 */
package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * Cluster traffic per time bucket (bytes received, written and decoded) between two instants, as
 * sent in a license report.
 */
@AutoValue
public abstract class TrafficHistogram {
    @JsonProperty("from")
    public abstract DateTime from();

    @JsonProperty("to")
    public abstract DateTime to();

    @JsonProperty("input")
    public abstract Map<DateTime, Long> input();

    @JsonProperty("output")
    public abstract Map<DateTime, Long> output();

    @JsonProperty("decoded")
    public abstract Map<DateTime, Long> decoded();

    /**
     * The only factory, with no builder, so all five fields must be supplied together.
     */
    @JsonCreator
    public static TrafficHistogram create(@JsonProperty("from") DateTime from,
                                          @JsonProperty("to") DateTime to,
                                          @JsonProperty("input") Map<DateTime, Long> input,
                                          @JsonProperty("output") Map<DateTime, Long> output,
                                          @JsonProperty("decoded") Map<DateTime, Long> decoded) {
        return new AutoValue_TrafficHistogram(from, to, input, output, decoded);
    }
}
