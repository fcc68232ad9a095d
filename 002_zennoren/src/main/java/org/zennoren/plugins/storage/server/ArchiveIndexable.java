/*
 * Wraps an already built search document map and its id as an Indexable so that the document can
 * be returned unchanged. The one id serves as both id and message id. The timestamp is parsed from
 * the map's "timestamp" entry, and the size and receive time are fixed values.
 */
package org.zennoren.plugins.storage.server;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.annotation.Nonnull;

import org.graylog2.indexer.messages.Indexable;
import org.graylog2.plugin.Tools;
import org.joda.time.DateTime;

/**
 * Indexable document implementation that can be used to respond
 * to queries that are passed through an archive configuration
 */
public class ArchiveIndexable implements Indexable {

    private final String id;
    @JsonProperty("es_object")
    private final Map<String, Object> esObject;

    public ArchiveIndexable(String id, Map<String, Object> esObject) {
        this.id = id;
        this.esObject = esObject;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    @JsonIgnore
    public String getMessageId() {
        return id;
    }

    @Override
    @JsonIgnore
    public long getSize() {
        return 0;
    }

    @Override
    @JsonIgnore
    public DateTime getReceiveTime() {
        return null;
    }

    @Override
    @JsonIgnore
    public DateTime getTimestamp() {
        // If "timestamp" is absent, String.valueOf yields the text "null", which the formatter
        // cannot parse, so the call throws instead of returning null.
        return Tools.ES_DATE_FORMAT_FORMATTER.parseDateTime(String.valueOf(esObject.get("timestamp")));
    }

    @Override
    public Map<String, Object> toElasticSearchObject(ObjectMapper objectMapper, @Nonnull Meter invalidTimestampMeter) {
        // The mapper and meter are unused, and the caller receives the very map instance passed to
        // the constructor.
        return esObject;
    }
}
