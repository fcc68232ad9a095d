/*
 * Streams exported message chunks to a JAX-RS response as either one JSON array or
 * newline-delimited JSON. writeTo first checks the license, then picks the format from the media
 * type. Both formats reduce each message to its fields in the chunk's field order and serialize it
 * with Jackson. Chunks are written one call at a time, so separators and array brackets depend on
 * whether a chunk is the first or the last.
 */
package org.zennoren.plugins.enterprise.search.export;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.internal.process.MappableException;
import org.zennoren.plugins.license.LicenseCheck;
import org.zennoren.plugins.views.search.export.SimpleMessage;
import org.zennoren.plugins.views.search.export.SimpleMessageChunk;
import org.zennoren.plugins.views.search.export.SimpleMessageChunkWriter;
import org.graylog2.rest.MoreMediaTypes;

@Provider
@Produces({MediaType.APPLICATION_JSON, "application/x-ndjson"})
public class SimpleMessageChunkJsonWriter extends SimpleMessageChunkWriter {

    private static final Joiner commaJoiner = Joiner.on(",");
    private static final Joiner newLineJoiner = Joiner.on("\n");

    private final ObjectMapper objectMapper;
    private final LicenseCheck viewsLicenseCheck;

    @Inject
    public SimpleMessageChunkJsonWriter(ObjectMapper objectMapper,
                                        @Named("ViewsLicenseCheck") LicenseCheck viewsLicenseCheck) {
        this.objectMapper = objectMapper;
        this.viewsLicenseCheck = viewsLicenseCheck;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts a type only when typesMatch agrees and the media type is compatible with JSON or
        // NDJSON.
        return typesMatch(type, genericType) &&
                (MoreMediaTypes.APPLICATION_JSON_TYPE.isCompatible(mediaType) || MoreMediaTypes.APPLICATION_NDJSON_TYPE.isCompatible(mediaType));
    }

    // Keeps only the fields the message contains, in fieldsInOrder order: with fields [a, b, c]
    // and a message holding c=3 and a=1, the output is {"a":1,"c":3}. The merge function never
    // runs because a set has no duplicate keys.
    private List<String> serializeMessages(LinkedHashSet<SimpleMessage> messages, LinkedHashSet<String> fieldsInOrder) {
        // First convert messages to their field values
        // - Then order the fields as they were when building the query
        // - Keep only the values for the fields that were found in the set of messages
        // - Replace the set of fields and message by values in the right order for this message
        return messages.stream().map(message -> {
                    return fieldsInOrder.stream().filter(field -> message.fields().containsKey(field))
                            .map(field -> new AbstractMap.SimpleEntry<>(field, message.fields().get(field)))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> first, LinkedHashMap::new));
                }
        ).map(message -> {
            try {
                // The checked exception is wrapped because the lambda passed to map cannot throw
                // it.
                return objectMapper.writeValueAsString(message);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        })
                .collect(Collectors.toList());
    }

    private void writeJson(SimpleMessageChunk simpleMessageChunk, OutputStreamWriter writer) throws IOException {
        LinkedHashSet<String> fieldsInOrder = simpleMessageChunk.fieldsInOrder();
        List<String> messagesChunk = serializeMessages(simpleMessageChunk.messages(), fieldsInOrder);

        // A first chunk opens the array, and later chunks add a comma in front only when they
        // carry messages. Chunks [m1, m2], then [], then a last [m3] give [m1,m2,m3].
        if (simpleMessageChunk.isFirstChunk()) {
            writer.write("[");
        } else if (!messagesChunk.isEmpty()) { // only add a comma if there is at least one entry
            writer.write(",");
        }

        commaJoiner.appendTo(writer, messagesChunk);
        // Only the last chunk closes the array, so a single chunk that is both first and last with
        // no messages writes [].
        if (simpleMessageChunk.isLastChunk()) {
            writer.write("]");
        }
    }

    private void writeNDJson(SimpleMessageChunk simpleMessageChunk, OutputStreamWriter writer) throws IOException {
        LinkedHashSet<String> fieldsInOrder = simpleMessageChunk.fieldsInOrder();
        List<String> messagesChunk = serializeMessages(simpleMessageChunk.messages(), fieldsInOrder);

        // NDJSON has no brackets: a newline separates chunks only when the later one has entries,
        // and no newline follows the final line.
        if (!simpleMessageChunk.isFirstChunk() && !messagesChunk.isEmpty()) { // only add a new line if there is at least one entry
            writer.write("\n");
        }

        newLineJoiner.appendTo(writer, messagesChunk);
    }

    @Override
    public void writeTo(SimpleMessageChunk simpleMessageChunk, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // The license is checked before anything is written, so a rejected export sends no partial
        // body.
        if (!viewsLicenseCheck.isValid()) {
            throw new MappableException(new javax.ws.rs.NotAcceptableException("Unable to export as JSON - Enterprise license is missing or invalid!"));
        }

        // Anything not compatible with NDJSON is written as a JSON array, which matches the two
        // types isWriteable accepts.
        boolean isNDJson = MoreMediaTypes.APPLICATION_NDJSON_TYPE.isCompatible(mediaType);

        // Closing the writer flushes its buffered text and also closes entityStream.
        try (OutputStreamWriter writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8)) {
            if (isNDJson) {
                writeNDJson(simpleMessageChunk, writer);
            } else {
                writeJson(simpleMessageChunk, writer);
            }
        }
    }
}
