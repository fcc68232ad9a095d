/*
 * Encodes a field map with GelfEncoder and parses the result to check the GELF mapping. Timestamp,
 * source, message and level map to GELF's own keys. The remaining fields become
 * underscore-prefixed additional fields.
 */
package org.zennoren.plugins.enterprise.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zennoren.plugins.enterprise.search.export.GelfEncoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class GelfEncoderTest {
    @Test
    void messageFieldsMapToGelfAndTheRestBecomeAdditionalFields() throws Exception {
        // A LinkedHashMap rather than Map.of, because Map.of rejects the null value given to
        // "note".
        final Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("timestamp", "2024-01-02T03:04:05.678Z");
        fields.put("source", "web-1");
        fields.put("message", "hello");
        fields.put("level", 3);
        fields.put("bytes", 42);
        fields.put("_user", "alice");
        fields.put("note", null);

        final JsonNode gelf = new ObjectMapper().readTree(new GelfEncoder(new ObjectMapper(), false).encode(fields));

        assertEquals("1.1", gelf.get("version").asText());
        assertEquals("web-1", gelf.get("host").asText());
        assertEquals("hello", gelf.get("short_message").asText());
        // The ISO time becomes epoch seconds with a fraction: 2024-01-02T00:00:00Z is 1704153600,
        // plus 3h 4m 5s (11045 s) gives 1704164645, plus 0.678.
        assertEquals(1704164645.678, gelf.get("timestamp").asDouble(), 0.0001);
        assertEquals(3, gelf.get("level").asInt());
        assertEquals(42, gelf.get("_bytes").asInt());
        // A field already starting with an underscore keeps its name instead of gaining a second
        // underscore.
        assertEquals("alice", gelf.get("_user").asText());
        // A null field is written as JSON null rather than dropped.
        assertEquals(true, gelf.get("_note").isNull());
        // Fields consumed into GELF keys are not repeated as additional fields, and no
        // full_message is produced.
        assertFalse(gelf.has("_source") || gelf.has("_level") || gelf.has("full_message"));
    }
}
