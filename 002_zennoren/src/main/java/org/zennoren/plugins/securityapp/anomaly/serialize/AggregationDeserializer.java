/*
 * Jackson deserializer that turns the nested OpenSearch aggregation object back into an
 * AnomalyDetector.Aggregation. It reads the whole value as a tree, takes the first outer field as
 * the name and that field's first inner field as the method, and reads the field name from the
 * method's "field" entry. An empty outer or inner object is reported as an input mismatch.
 */
package org.zennoren.plugins.securityapp.anomaly.serialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Map;

import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;

/**
 * Reads a feature aggregation in OpenSearch form: {"<name>": {"<method>": {"field": "<field>"}}}.
 */
public class AggregationDeserializer extends StdDeserializer<AnomalyDetector.Aggregation> {
    public AggregationDeserializer() {
        super(AnomalyDetector.Aggregation.class);
    }

    @Override
    public AnomalyDetector.Aggregation deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // The whole value is read as a tree so the name and method keys can be inspected before
        // any object is built.
        final JsonNode node = parser.readValueAsTree();
        // reportInputMismatch throws, so a null tree or {} stops deserialization here.
        if (node == null || !node.fields().hasNext()) {
            return context.reportInputMismatch(this, "Empty aggregation");
        }
        // Only the first field is used; further fields in the outer object are ignored.
        final Map.Entry<String, JsonNode> named = node.fields().next();
        if (!named.getValue().fields().hasNext()) {
            return context.reportInputMismatch(this, "Aggregation '%s' has no method", named.getKey());
        }
        // Example: {"cpu":{"avg":{"field":"load"}}} gives name "cpu", method "avg" and field
        // "load".
        final Map.Entry<String, JsonNode> method = named.getValue().fields().next();
        return AnomalyDetector.Aggregation.builder()
                .name(named.getKey())
                .method(method.getKey())
                .field(method.getValue().path("field").asText())
                .build();
    }
}
