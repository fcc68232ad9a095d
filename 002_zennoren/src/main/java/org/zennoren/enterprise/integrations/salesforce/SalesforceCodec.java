/*
 * Decodes a payload of a CSV header line and one row line into a message: the text up to the first
 * newline is the header, the rest is the row, and splitCsv splits each into values. Header and row
 * values are paired by position, with lower-cased names. Empty values add no field, and
 * TIMESTAMP_DERIVED replaces the timestamp instead of becoming a field.
 */
package org.zennoren.enterprise.integrations.salesforce;

import com.google.inject.assistedinject.Assisted;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
 * Decodes "header line\nrow line" (one event log row with its CSV header) into a message with one
 * field per column; TIMESTAMP_DERIVED is the timestamp when present.
 */
public class SalesforceCodec implements Codec {
    static final String SOURCE = "salesforce";

    /**
     * The configuration is accepted for the factory but not used.
     */
    @Inject
    public SalesforceCodec(@Assisted Configuration configuration) {
    }

    @Nullable
    @Override
    public Message decode(RawMessage rawMessage) {
        // The limit of 2 splits only at the first newline, so a newline inside a quoted value of
        // the row stays in lines[1].
        final String[] lines = new String(rawMessage.getPayload(), StandardCharsets.UTF_8).split("\n", 2);
        // A payload without any newline has no row, and yields no message.
        if (lines.length < 2) {
            return null;
        }
        final List<String> header = splitCsv(lines[0]);
        final List<String> values = splitCsv(lines[1]);
        // The message text is the trimmed row; its timestamp starts as the raw message's and may
        // be replaced below.
        final Message message = new Message(lines[1].trim(), SOURCE, rawMessage.getTimestamp());
        // Pairs only up to the shorter list: with 3 header names and 2 values, the third name is
        // dropped.
        for (int i = 0; i < Math.min(header.size(), values.size()); i++) {
            final String name = header.get(i).toLowerCase(java.util.Locale.ROOT);
            if ("timestamp_derived".equals(name) && !values.get(i).isEmpty()) {
                // Joda parses the value as ISO 8601 in UTC; a value it cannot parse throws
                // IllegalArgumentException out of decode.
                message.addField(Message.FIELD_TIMESTAMP, new DateTime(values.get(i), DateTimeZone.UTC));
            } else if (!values.get(i).isEmpty()) {
                message.addField(name, values.get(i));
            }
        }
        return message;
    }

    /** Splits one CSV line; double-quoted values may hold commas and doubled quotes. */
    static List<String> splitCsv(String line) {
        final List<String> values = new ArrayList<>();
        final StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            // Inside quotes a doubled quote becomes one: "\"a\"\"b\",c" splits into a"b and c,
            // since the closing quote before the comma just turns quoting off.
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                current.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(current.toString());
                current.setLength(0);
            } else if (c != '\r' || quoted) {
                current.append(c);
            }
        }
        // The last value is always added, so "" gives one empty value and "a," gives "a" and an
        // empty value.
        values.add(current.toString());
        return values;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<SalesforceCodec> {
        @Override
        SalesforceCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {
    }
}
