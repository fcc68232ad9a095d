// Stand-in for the host server's relative search time range: the last N seconds, 0 meaning all time.
package org.graylog2.plugin.indexer.searches.timeranges;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RelativeRange extends TimeRange {
    public static final String RELATIVE = "relative";
    private final int range;

    private RelativeRange(int range) {
        this.range = range;
    }

    public static RelativeRange allTime() {
        return new RelativeRange(0);
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return RELATIVE;
    }

    @JsonProperty("range")
    public int getRange() {
        return range;
    }

    /** Null for all time. */
    @Override
    public DateTime getFrom() {
        return range == 0 ? null : DateTime.now(DateTimeZone.UTC).minusSeconds(range);
    }

    @Override
    public DateTime getTo() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
