// Stand-in for the host server's absolute search time range.
package org.graylog2.plugin.indexer.searches.timeranges;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.joda.time.DateTime;

public class AbsoluteRange extends TimeRange {
    public static final String ABSOLUTE = "absolute";
    private final DateTime from;
    private final DateTime to;

    private AbsoluteRange(DateTime from, DateTime to) {
        this.from = from;
        this.to = to;
    }

    @JsonCreator
    public static AbsoluteRange create(@JsonProperty("from") DateTime from, @JsonProperty("to") DateTime to) {
        return new AbsoluteRange(from, to);
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return ABSOLUTE;
    }

    @Override
    @JsonProperty("from")
    public DateTime getFrom() {
        return from;
    }

    @Override
    @JsonProperty("to")
    public DateTime getTo() {
        return to;
    }

    @Override
    public boolean equals(Object o) {
        // Compares instants, so one moment in two zones is equal here; the host server's range
        // compares whole DateTime values, zone included.
        return o instanceof AbsoluteRange that && from.isEqual(that.from) && to.isEqual(that.to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from.getMillis(), to.getMillis());
    }

    @Override
    public String toString() {
        return "AbsoluteRange{from=" + from + ", to=" + to + "}";
    }
}
