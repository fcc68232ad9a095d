package org.zennoren.plugins.archive.indexer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * One document of an index as archived: the index it came from, its id and its stored fields.
 * The timestamp field is in the search cluster's format ("yyyy-MM-dd HH:mm:ss.SSS", UTC).
 */
public record IndexDocument(@JsonProperty("index") String index,
                            @JsonProperty("id") String id,
                            @JsonProperty("source") Map<String, Object> source) {
    private static final DateTimeFormatter ES_DATE = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC();

    @JsonCreator
    public IndexDocument {
    }

    @JsonIgnore
    public DateTime getTimestamp() {
        final Object value = source.get(Message.FIELD_TIMESTAMP);
        if (value == null) {
            return new DateTime(0L, DateTimeZone.UTC);
        }
        final String text = value.toString();
        return text.contains("T") ? ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(text) : ES_DATE.parseDateTime(text);
    }

    /** The document as a message with its original id and fields. */
    public Message toMessage() {
        final Map<String, Object> fields = new LinkedHashMap<>(source);
        final Object message = fields.remove(Message.FIELD_MESSAGE);
        final Object messageSource = fields.remove(Message.FIELD_SOURCE);
        fields.remove(Message.FIELD_TIMESTAMP);
        final Message result = new Message(message == null ? null : message.toString(),
                messageSource == null ? null : messageSource.toString(), getTimestamp());
        result.addFields(fields);
        result.addField(Message.FIELD_ID, id);
        return result;
    }
}
