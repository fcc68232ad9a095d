// Stand-in for the host server's indexable document: only the members this project calls.
package org.graylog2.indexer.messages;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.joda.time.DateTime;

public interface Indexable {
    String getId();

    String getMessageId();

    long getSize();

    DateTime getReceiveTime();

    DateTime getTimestamp();

    /** The document source as it is written into the index. */
    Map<String, Object> toElasticSearchObject(ObjectMapper objectMapper, Meter invalidTimestampMeter);
}
