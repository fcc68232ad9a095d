package org.zennoren.plugins.cloud.messageq.kafka;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra Kafka client properties given in one setting as "key=value" entries separated by commas
 * or new lines, e.g. "max.poll.records=500,client.id=archiver".
 */
public final class KafkaCustomProperties {
    private KafkaCustomProperties() {
    }

    /** A blank value gives no properties; an entry without a key or "=" names the setting in the error. */
    public static Map<String, String> fromConfig(String paramName, String value) {
        final Map<String, String> properties = new HashMap<>();
        if (value == null || value.isBlank()) {
            return properties;
        }
        for (String entry : value.split("[,\\n]")) {
            if (entry.isBlank()) {
                continue;
            }
            final int separator = entry.indexOf('=');
            if (separator <= 0 || entry.substring(0, separator).isBlank()) {
                throw new IllegalArgumentException("Invalid entry <" + entry.trim() + "> in " + paramName + ": expected key=value");
            }
            properties.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
        }
        return properties;
    }
}
