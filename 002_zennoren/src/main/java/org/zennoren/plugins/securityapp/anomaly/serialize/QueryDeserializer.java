/*
 * Jackson deserializer that turns a single-key OpenSearch query object into an OpenSearchQuery.
 * The key becomes the type, and its value is converted into plain Java objects as the criteria, so
 * no query type needs its own model class. An empty or null object is reported as an input
 * mismatch.
 */
package org.zennoren.plugins.securityapp.anomaly.serialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Map;

import org.zennoren.plugins.securityapp.anomaly.model.OpenSearchQuery;

/**
 * Reads a query in OpenSearch form: the single field's name is the type, its value the criteria.
 */
public class QueryDeserializer extends StdDeserializer<OpenSearchQuery> {
    public QueryDeserializer() {
        super(OpenSearchQuery.class);
    }

    @Override
    public OpenSearchQuery deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        final JsonNode node = parser.readValueAsTree();
        if (node == null || !node.fields().hasNext()) {
            // reportInputMismatch throws, so {} never reaches the builder.
            return context.reportInputMismatch(this, "Empty query");
        }
        // Only the first field counts; any further keys in the object are dropped.
        final Map.Entry<String, JsonNode> query = node.fields().next();
        return OpenSearchQuery.builder()
                .type(query.getKey())
                .criteria(parser.getCodec().treeToValue(query.getValue(), Object.class))
                .build();
    }
}
