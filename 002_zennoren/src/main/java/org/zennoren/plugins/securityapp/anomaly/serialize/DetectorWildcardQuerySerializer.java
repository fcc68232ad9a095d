/*
 * Jackson serializer that writes a DetectorWildcardQuery as a wildcard clause keyed by its field
 * name, with the search value under "value".
 */
package org.zennoren.plugins.securityapp.anomaly.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.zennoren.plugins.securityapp.anomaly.model.DetectorWildcardQuery;

/**
 * Writes a wildcard query in OpenSearch form: {"wildcard": {"<field>": {"value": "<pattern>"}}}.
 */
public class DetectorWildcardQuerySerializer extends StdSerializer<DetectorWildcardQuery> {
    public DetectorWildcardQuerySerializer() {
        super(DetectorWildcardQuery.class);
    }

    @Override
    public void serialize(DetectorWildcardQuery query, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Three objects are opened and closed in reverse order; field "host" with pattern "web*"
        // becomes {"wildcard":{"host":{"value":"web*"}}}.
        gen.writeStartObject();
        gen.writeObjectFieldStart("wildcard");
        gen.writeObjectFieldStart(query.fieldName());
        gen.writeStringField("value", query.searchValue());
        gen.writeEndObject();
        gen.writeEndObject();
        gen.writeEndObject();
    }
}
