// Stand-in for the host server's bulk indexer: writes messages into the Indices stand-in, at the
// index set's write index.
package org.graylog2.indexer.messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Singleton
public class Messages {
    private static final DateTimeFormatter ES_DATE = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC();
    private final Indices indices;

    @Inject
    public Messages(Indices indices) {
        this.indices = indices;
    }

    /** Each request's document goes to its index set's write index. */
    public IndexingResults bulkIndexRequests(List<IndexingRequest> requests, boolean isSystemTraffic) {
        final Map<String, Map<String, Map<String, Object>>> byIndex = new LinkedHashMap<>();
        for (IndexingRequest request : requests) {
            // Each message is converted with a null object mapper and a null invalid-timestamp
            // meter, where the host server's indexer passes its own.
            byIndex.computeIfAbsent(request.indexSet().getWriteIndexAlias(), k -> new LinkedHashMap<>())
                    .put(request.message().getId(), request.message().toElasticSearchObject(null, null));
        }
        final List<String> successes = new ArrayList<>();
        final List<IndexingError> errors = new ArrayList<>();
        byIndex.forEach((index, sources) -> {
            final List<String> refused = indices.write(index, sources);
            refused.forEach(id -> errors.add(new IndexingError(id, index)));
            sources.keySet().stream().filter(id -> !refused.contains(id)).forEach(successes::add);
        });
        return new IndexingResults(successes, com.google.common.collect.ImmutableList.copyOf(errors));
    }

    public IndexingResults bulkIndex(List<MessageWithIndex> messages, boolean isSystemTraffic) {
        final Map<String, Map<String, Map<String, Object>>> byIndex = new LinkedHashMap<>();
        for (MessageWithIndex m : messages) {
            final Map<String, Object> source = new LinkedHashMap<>();
            m.message().getFields().forEach((k, v) -> source.put(k, v instanceof DateTime d ? ES_DATE.print(d.withZone(DateTimeZone.UTC)) : v));
            source.remove(Message.FIELD_ID);
            byIndex.computeIfAbsent(m.indexSet().getWriteIndexAlias(), k -> new LinkedHashMap<>()).put(m.message().getId(), source);
        }
        final List<String> successes = new ArrayList<>();
        final List<IndexingError> errors = new ArrayList<>();
        byIndex.forEach((index, sources) -> {
            final List<String> refused = indices.write(index, sources);
            refused.forEach(id -> errors.add(new IndexingError(id, index)));
            sources.keySet().stream().filter(id -> !refused.contains(id)).forEach(successes::add);
        });
        return new IndexingResults(successes, com.google.common.collect.ImmutableList.copyOf(errors));
    }
}
