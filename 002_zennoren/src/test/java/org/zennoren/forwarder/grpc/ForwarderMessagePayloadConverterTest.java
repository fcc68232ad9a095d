/*
 * Round-trips a message through the forwarder payload converter: toPayload encodes it, and
 * fromPayload decodes it for a given payload version string. A version the converter does not know
 * is refused with IllegalArgumentException.
 */
package org.zennoren.forwarder.grpc;

import java.util.Map;

import org.graylog2.plugin.Message;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ForwarderMessagePayloadConverterTest {
    /**
     * Built on the mapper that ObjectMapperProvider supplies.
     */
    private final ForwarderMessagePayloadConverter converter = new ForwarderMessagePayloadConverter(new ObjectMapperProvider().get());

    @Test
    void payloadOfTheCurrentVersionDecodesToTheSameMessage() throws Exception {
        final DateTime timestamp = new DateTime(2024, 5, 1, 12, 0, DateTimeZone.UTC);
        final Message message = new Message("text", "host", timestamp);
        message.setSequenceNr(3);
        message.addFields(Map.of("user", "alice"));

        // The version travels as a string beside the bytes and tells fromPayload which format to
        // read.
        final Message decoded = converter.fromPayload(converter.toPayload(message), PayloadVersion.CURRENT.toString());

        assertEquals("text", decoded.getMessage());
        assertEquals("host", decoded.getSource());
        // Compared in milliseconds, so the time zone of the decoded timestamp does not matter.
        assertEquals(timestamp.getMillis(), decoded.getTimestamp().getMillis());
        // The sequence number and custom fields survive the round trip, along with message, source
        // and timestamp.
        assertEquals(3, decoded.getSequenceNr());
        assertEquals("alice", decoded.getFields().get("user"));
        // The decoded message gets its own id instead of the sent one.
        assertFalse(decoded.getId().equals(message.getId()), "_id is not forwarded");
    }

    @Test
    void unknownPayloadVersionIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> converter.fromPayload(new byte[0], "99"));
    }
}
