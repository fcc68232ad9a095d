/*
 * Jackson serializer that writes an OpenSearchQuery as one object whose only key is its type, with
 * the criteria as that key's value.
 */
package org.zennoren.plugins.securityapp.anomaly.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.zennoren.plugins.securityapp.anomaly.model.OpenSearchQuery;

/**
 * Writes a query in OpenSearch form: {"<type>": <criteria>}, e.g. {"match_all": {}}.
 */
public class QuerySerializer extends StdSerializer<OpenSearchQuery> {
    public QuerySerializer() {
        super(OpenSearchQuery.class);
    }

    @Override
    public void serialize(OpenSearchQuery query, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // writeObjectField hands criteria to the provider, so untyped maps and lists read by
        // QueryDeserializer are written back in the same shape.
        gen.writeObjectField(query.type(), query.criteria());
        gen.writeEndObject();
    }
}
