// Stand-in for the host server's log message: only the members this project calls.
package org.graylog2.plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

public class Message implements org.graylog2.indexer.messages.Indexable {
    public static final String FIELD_ID = "_id";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_FULL_MESSAGE = "full_message";

    private final Map<String, Object> fields = new HashMap<>();
    private int sequenceNr;
    private Object messageQueueId;
    private String sourceInputId;

    public Message(String message, String source, DateTime timestamp) {
        fields.put(FIELD_ID, UUID.randomUUID().toString());
        fields.put(FIELD_MESSAGE, message);
        fields.put(FIELD_SOURCE, source);
        fields.put(FIELD_TIMESTAMP, timestamp);
    }

    public String getId() {
        return (String) fields.get(FIELD_ID);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public Object getField(String key) {
        return fields.get(key);
    }

    public boolean hasField(String key) {
        return fields.containsKey(key);
    }

    /** Routes the message to the stream too (field "streams"). */
    public void addStream(org.graylog2.plugin.streams.Stream stream) {
        // Streams are kept only as ids in the "streams" field here; the host server's message
        // holds the stream objects in a separate set.
        final java.util.List<String> streams = new java.util.ArrayList<>(getStreamIds());
        if (!streams.contains(stream.getId())) {
            streams.add(stream.getId());
        }
        fields.put("streams", streams);
    }

    /**
     * Stores any key and value as given, null and empty text included; the host server's message
     * drops such values and refuses reserved keys.
     */
    public void addField(String key, Object value) {
        fields.put(key, value);
    }

    public void addFields(Map<String, Object> values) {
        if (values != null) {
            values.forEach(this::addField);
        }
    }

    /** True when the message has an id and a non-empty message text. */
    public boolean isComplete() {
        return getId() != null && !getId().isEmpty() && getMessage() != null && !getMessage().isEmpty();
    }

    public String getMessage() {
        return (String) fields.get(FIELD_MESSAGE);
    }

    public String getSource() {
        return (String) fields.get(FIELD_SOURCE);
    }

    public DateTime getTimestamp() {
        return (DateTime) fields.get(FIELD_TIMESTAMP);
    }

    /** The ids of the streams the message was routed to (field "streams"). */
    @SuppressWarnings("unchecked")
    public java.util.List<String> getStreamIds() {
        final Object streams = fields.get("streams");
        return streams instanceof java.util.Collection<?> c ? java.util.List.copyOf((java.util.Collection<String>) c) : java.util.List.of();
    }

    @Override
    public String getMessageId() {
        return getId();
    }

    /** The size of the field values' text form in bytes. */
    @Override
    public long getSize() {
        return fields.values().stream().mapToLong(v -> String.valueOf(v).getBytes(java.nio.charset.StandardCharsets.UTF_8).length).sum();
    }

    @Override
    public DateTime getReceiveTime() {
        return (DateTime) fields.get("gl2_receive_timestamp");
    }

    /** The fields without the id; timestamps in the index's "yyyy-MM-dd HH:mm:ss.SSS" UTC form. */
    @Override
    public Map<String, Object> toElasticSearchObject(com.fasterxml.jackson.databind.ObjectMapper objectMapper, com.codahale.metrics.Meter invalidTimestampMeter) {
        // Both arguments are ignored here; the host server's message uses the meter to count
        // invalid timestamps.
        final Map<String, Object> source = new HashMap<>();
        fields.forEach((k, v) -> source.put(k, v instanceof DateTime d
                ? org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC().print(d) : v));
        source.remove(FIELD_ID);
        return source;
    }

    public int getSequenceNr() {
        return sequenceNr;
    }

    public void setSequenceNr(int sequenceNr) {
        this.sequenceNr = sequenceNr;
    }

    /** The journal offset the message was read from. */
    public Object getMessageQueueId() {
        return messageQueueId;
    }

    public void setMessageQueueId(Object messageQueueId) {
        this.messageQueueId = messageQueueId;
    }

    public String getSourceInputId() {
        return sourceInputId;
    }

    public void setSourceInputId(String sourceInputId) {
        this.sourceInputId = sourceInputId;
    }
}
