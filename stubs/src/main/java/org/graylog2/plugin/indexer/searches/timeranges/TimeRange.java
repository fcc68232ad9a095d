// Stand-in for the host server's search time range base: subtypes are named by "type".
package org.graylog2.plugin.indexer.searches.timeranges;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.joda.time.DateTime;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({@JsonSubTypes.Type(value = AbsoluteRange.class, name = AbsoluteRange.ABSOLUTE)})
public abstract class TimeRange {
    @JsonProperty("type")
    public abstract String type();

    public abstract DateTime getFrom();

    public abstract DateTime getTo();
}
