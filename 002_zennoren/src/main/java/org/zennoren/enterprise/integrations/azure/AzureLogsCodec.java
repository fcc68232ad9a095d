/*
 * decode reads the payload as UTF-8 and tries to parse it as a Jackson tree. If that fails, it
 * falls back to a plain message stamped with the raw timestamp. Otherwise it derives the timestamp
 * through the timestamp helper and copies qualifying fields. The Factory interface and the empty
 * Config class are what the plugin host uses to construct the codec.
 */
package org.zennoren.enterprise.integrations.azure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Decodes one Azure log record (one entry of an event's "records" array, or a whole event that is
 * not such a batch). The record text is the message; its top-level plain values become fields; its
 * "time" is the timestamp when it parses.
 */
public class AzureLogsCodec implements Codec {
    static final String SOURCE = "azure-event-hubs";
    private final ObjectMapper objectMapper;

    @Inject
    public AzureLogsCodec(@Assisted Configuration configuration, ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Nullable
    @Override
    public Message decode(RawMessage rawMessage) {
        final String text = new String(rawMessage.getPayload(), StandardCharsets.UTF_8);
        JsonNode record;
        try {
            record = objectMapper.readTree(text);
        } catch (IOException e) {
            record = null;
        }
        // Invalid JSON takes this path, and so does valid JSON that is an array, string or number,
        // so such payloads still arrive as messages.
        if (record == null || !record.isObject()) {
            return new Message(text, SOURCE, rawMessage.getTimestamp());
        }
        // asText(null) yields null for a missing or JSON-null "time", which makes timestamp fall
        // back to the raw message's time.
        final Message message = new Message(text, SOURCE, timestamp(record.path("time").asText(null), rawMessage.getTimestamp()));
        for (Iterator<Map.Entry<String, JsonNode>> it = record.fields(); it.hasNext(); ) {
            final Map.Entry<String, JsonNode> field = it.next();
            // Nested objects and arrays, JSON nulls and "time" itself are skipped. Numbers keep
            // their numeric type, while strings and booleans are stored as text, so
            // {"level":3,"ok":true,"props":{}} yields level=3 and ok="true".
            if (field.getValue().isValueNode() && !field.getValue().isNull() && !"time".equals(field.getKey())) {
                message.addField(field.getKey(), field.getValue().isNumber() ? field.getValue().numberValue() : field.getValue().asText());
            }
        }
        return message;
    }

    private static DateTime timestamp(@Nullable String time, DateTime fallback) {
        try {
            // Joda throws IllegalArgumentException when the text is not a date-time format it
            // recognises; the catch below turns that into the fallback.
            return time == null ? fallback : new DateTime(time, DateTimeZone.UTC);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<AzureLogsCodec> {
        @Override
        AzureLogsCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {
    }
}
