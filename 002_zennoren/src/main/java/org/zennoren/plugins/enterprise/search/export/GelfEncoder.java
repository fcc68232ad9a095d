/*
 * Turns a map of message fields into a single GELF JSON object string. encode writes the
 * timestamp, the fixed version, host, short_message, full_message and level from their source
 * fields. It then copies every remaining field as an additional field with an underscore prefix.
 * The timestamp comes from the message or, when the injected flag is set, from the current UTC
 * time.
 */
package org.zennoren.plugins.enterprise.search.export;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GelfEncoder {
    private static final String GELF_VERSION = "1.1";

    private static final String VERSION = "version";
    private static final String HOST = "host";
    private static final String SHORT_MESSAGE = "short_message";
    private static final String FULL_MESSAGE = "full_message";
    private static final String TIMESTAMP = "timestamp";
    private static final String LEVEL = "level";

    /**
     * These fields feed the fixed GELF keys, so they are left out of the additional fields and
     * none appears twice.
     */
    private static final Set<String> GRAYLOG_FIELDS_THAT_MAP_TO_GELF_SPEC = Set.of(
            Message.FIELD_SOURCE,
            Message.FIELD_MESSAGE,
            "full_message",
            "timestamp",
            "level",
            "version"
    );

    private final ObjectMapper objectMapper;
    private final boolean useNowTimestamp;

    @Inject
    public GelfEncoder(ObjectMapper objectMapper, @Named(ExportConfiguration.USE_NOW_GELF_TIMESTAMPS) boolean useNowTimestamp) {
        this.objectMapper = objectMapper;
        this.useNowTimestamp = useNowTimestamp;
    }

    public String encode(Map<String, Object> fields) throws IOException {
        final var out = new ByteArrayOutputStream();
        // configure sets the plain BigDecimal feature on the injected mapper itself, so the
        // seconds value is written as digits rather than in exponent notation.
        try (final var generator = objectMapper.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, true).createGenerator(out, JsonEncoding.UTF8)) {
            generator.writeStartObject();

            // Without the now flag a timestamp entry is required, and its string form is parsed by
            // the DateTime constructor.
            final DateTime timestamp = useNowTimestamp ? DateTime.now(DateTimeZone.UTC) : new DateTime(fields.get("timestamp").toString());

            // GELF message timestamp is in UNIX Timestamp format: UTC seconds.(milliseconds)
            final BigDecimal timestampDecimal = BigDecimal.valueOf(timestamp.getMillis() / 1000d);
            // For example, 1500 milliseconds become 1.5.
            generator.writeNumberField(TIMESTAMP, timestampDecimal);
            generator.writeStringField(VERSION, GELF_VERSION);
            writeStringField(HOST, Message.FIELD_SOURCE, fields, generator);
            writeStringField(SHORT_MESSAGE, Message.FIELD_MESSAGE, fields, generator);
            writeStringField(FULL_MESSAGE, "full_message", fields, generator);
            // Level is written only when it is a Number, truncated by longValue. A non-numeric
            // level is dropped entirely, because level is also excluded from the additional
            // fields.
            writeLongField(LEVEL, fields, generator);

            // All additional fields must be prefixed with an underscore.
            for (Map.Entry<String, Object> field : filterAdditionalFields(fields).entrySet()) {
                // For example, user becomes _user while _id is kept as is.
                final String additionalFieldKey = field.getKey().startsWith("_") ? field.getKey() : "_" + field.getKey();
                // Numbers stay JSON numbers and nulls stay JSON null; anything else is written
                // through toString.
                if (field.getValue() instanceof Number) {
                    generator.writeObjectField(additionalFieldKey, field.getValue());
                } else if (field.getValue() == null) {
                    generator.writeNullField(additionalFieldKey);
                } else {
                    generator.writeStringField(additionalFieldKey, field.getValue().toString());
                }
            }

            generator.writeEndObject();
        }

        return out.toString(StandardCharsets.UTF_8);
    }

    private static void writeStringField(String gelfFieldName, String graylogMessageFieldName, Map<String, Object> fields, JsonGenerator jg) throws IOException {
        final Object value = fields.get(graylogMessageFieldName);
        if (value != null) {
            jg.writeStringField(gelfFieldName, value.toString());
        }
    }

    private static void writeLongField(String key, Map<String, Object> fields, JsonGenerator jg) throws IOException {
        final Object value = fields.get(key);
        if (value instanceof Number) {
            jg.writeNumberField(key, ((Number) value).longValue());
        }
    }

    /**
     * The put-based collector keeps entries with null values, which toMap would reject. The result
     * is a HashMap, so additional fields come out in no fixed order.
     */
    private static Map<String, Object> filterAdditionalFields(Map<String, Object> fields) {
        return fields.entrySet().stream()
                .filter(f -> !GRAYLOG_FIELDS_THAT_MAP_TO_GELF_SPEC.contains(f.getKey()))
                .collect(java.util.HashMap::new, (m, f) -> m.put(f.getKey(), f.getValue()), Map::putAll);
    }
}
