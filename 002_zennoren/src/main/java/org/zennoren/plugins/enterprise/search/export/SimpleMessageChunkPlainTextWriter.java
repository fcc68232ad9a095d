/*
 * Writes exported message chunks as plain-text log lines, one line per message, after a license
 * check. Each message is reduced to its values in the chunk's field order; null values are dropped
 * and the rest are joined with spaces. A START banner comes before the first chunk and an END
 * banner after the last.
 */
package org.zennoren.plugins.enterprise.search.export;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.zennoren.plugins.views.search.export.SimpleMessageChunk;
import org.zennoren.plugins.views.search.export.SimpleMessageChunkWriter;
import org.graylog2.plugin.Message;
import org.graylog2.rest.MoreMediaTypes;

@Provider
@Produces(MediaType.TEXT_PLAIN)
public class SimpleMessageChunkPlainTextWriter extends SimpleMessageChunkWriter {

    private static Joiner spaceJoiner = Joiner.on(" ");

    /**
     * Values of these fields are printed on their own; all other fields appear as name=value.
     */
    private static final Set<String> FIELDS_WITHOUT_PREAMBLE = ImmutableSet.of(
            Message.FIELD_TIMESTAMP,
            Message.FIELD_FULL_MESSAGE,
            Message.FIELD_MESSAGE
    );

    private final LicenseCheck viewsLicenseCheck;

    @Inject
    public SimpleMessageChunkPlainTextWriter(@Named("ViewsLicenseCheck") LicenseCheck viewsLicenseCheck) {
        this.viewsLicenseCheck = viewsLicenseCheck;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Only plain text is accepted, together with the typesMatch check.
        return typesMatch(type, genericType)
                && MoreMediaTypes.TEXT_PLAIN_TYPE.isCompatible(mediaType);
    }

    @Override
    public void writeTo(SimpleMessageChunk chunk, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // The check runs before the writer is opened, so a rejected export writes nothing.
        if (!viewsLicenseCheck.isValid()) {
            throw new MappableException(new javax.ws.rs.NotAcceptableException("Unable to export as log file - Enterprise license is missing or invalid!"));
        }

        LinkedHashSet<String> fieldsInOrder = chunk.fieldsInOrder();
        // Unlike the JSON writer, this gives every field in fieldsInOrder an entry, with null when
        // the message lacks it. The nulls are filtered out when the line is built.
        List<List<Map.Entry<String, Object>>> messagesChunk = chunk.messages().stream().map(message -> {
                    return fieldsInOrder.stream()
                            .<Map.Entry<String, Object>>map(field -> new AbstractMap.SimpleEntry<>(field, message.fields().get(field)))
                            .collect(Collectors.toList());
                }
        )
                .collect(Collectors.toList());

        try (OutputStreamWriter writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8)) {
            if (chunk.isFirstChunk()) {
                writer.write("===== START =====\n");
            }

            for (List<Map.Entry<String, Object>> message : messagesChunk) {
                // With fields [Message.FIELD_TIMESTAMP, x, y] holding T, 5 and null, the line is T
                // x=5.
                final List<String> messageSegments = message.stream()
                        .filter(entry -> entry.getValue() != null)
                        .map(entry -> FIELDS_WITHOUT_PREAMBLE.contains(entry.getKey()) ? String.valueOf(entry.getValue()) : entry.getKey() + "=" + entry.getValue())
                        .collect(Collectors.toList());
                // Each message line ends with a newline, so banners and message lines stay on
                // separate lines across chunks.
                writer.write(spaceJoiner.join(messageSegments) + "\n");
            }

            // A chunk that is both first and last writes both banners around its lines.
            if (chunk.isLastChunk()) {
                writer.write("===== END =====\n");
            }
        }
    }
}
