package org.zennoren.forwarder.grpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.plugin.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializes and de-serializes a {@link Message} to a byte[]
 */
public class ForwarderMessagePayloadConverter {
    /**
     * Fields that are either carried in dedicated properties of {@link ForwardedMessage} or not forwarded at all ('_id').
     */
    private static final Set<String> EXCLUDED_MESSAGE_FIELDS = ImmutableSet.of(Message.FIELD_ID,
            Message.FIELD_MESSAGE,
            Message.FIELD_SOURCE,
            Message.FIELD_TIMESTAMP);

    private static final Logger log = LoggerFactory.getLogger(ForwarderMessagePayloadConverter.class);
    private final ObjectMapper objectMapper;

    @Inject
    public ForwarderMessagePayloadConverter(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Serializes a message to a binary payload.
     *
     * @param message the {@link Message}
     * @return a UTF-8 encoded json
     * @throws IOException if the message cannot be serialized
     */
    public byte[] toPayload(final Message message) throws IOException {
        // Drops fields carried by dedicated properties, and _id, so they are not sent twice.
        // Collectors.toMap rejects null values, so a field holding null makes this throw
        // NullPointerException.
        final var fields = message.getFields().entrySet()
                .stream()
                .filter(entry -> !EXCLUDED_MESSAGE_FIELDS.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        final var forwardedMessage = ForwardedMessage.builder()
                .message(message.getMessage())
                .source(message.getSource())
                .timestamp(message.getTimestamp())
                .sequenceNr(message.getSequenceNr())
                .additionalFields(fields)
                .build();

        // The exception is logged and rethrown, so callers still see the failure.
        try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            objectMapper.writeValue(out, forwardedMessage);
            return out.toByteArray();
        } catch (IOException e) {
            log.error("Unable to serialize message to JSON", e);
            throw e;
        }
    }

    /**
     * De-serialize a payload to a Message.
     *
     * @param payload the byte[] in UTF-8 encoding
     * @param payloadVersion is the version of a payload. This is used to dispatch to the correct implementation
     * @return the deserialized message.
     * @throws IOException if the payload cannot be deserialized
     */
    public Message fromPayload(final byte[] payload, final String payloadVersion) throws IOException {
        // An unknown specifier is reported as IllegalArgumentException rather than IOException.
        final Optional<PayloadVersion> version = PayloadVersion.fromSpecifier(payloadVersion);
        if (version.isEmpty()) {
            throw new IllegalArgumentException("Unknown payload version'" + payloadVersion + "' for message from cloud forwarder.");
        }

        return fromPayload(payload, version.get());
    }

    /**
     * Only V1 has a decoder. Any other PayloadVersion throws IllegalStateException, so each new
     * version needs a branch here.
     */
    public Message fromPayload(final byte[] payload, final PayloadVersion payloadVersion) throws IOException {
        if (payloadVersion == PayloadVersion.V1) {
            return deserialize(payload);
        }
        throw new IllegalStateException("Unhandled payload version'" + payloadVersion + "' for message from cloud forwarder. This is an implementation issue.");
    }

    private Message deserialize(final byte[] payload) throws IOException {
        final ForwardedMessage forwardedMessage = objectMapper.readValue(payload, ForwardedMessage.class);
        // The message, source and timestamp go through the constructor. The sequence number and
        // additional fields are applied afterwards.
        final Message message = new Message(forwardedMessage.message(), forwardedMessage.source(), forwardedMessage.timestamp());
        message.setSequenceNr(forwardedMessage.sequenceNr());
        message.addFields(forwardedMessage.additionalFields());
        return message;
    }
}
