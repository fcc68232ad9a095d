/*
 * Jackson serializer that writes an AnomalyDetector.Aggregation as three nested objects, using its
 * name and method as keys and its field as the inner "field" value. AggregationDeserializer reads
 * the same shape back.
 */
package org.zennoren.plugins.securityapp.anomaly.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;

/**
 * Writes a feature aggregation in OpenSearch form: {"<name>": {"<method>": {"field": "<field>"}}}.
 */
public class AggregationSerializer extends StdSerializer<AnomalyDetector.Aggregation> {
    public AggregationSerializer() {
        super(AnomalyDetector.Aggregation.class);
    }

    @Override
    public void serialize(AnomalyDetector.Aggregation aggregation, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Opens three objects and closes them in reverse order; the name {"cpu", "avg", "load"} is
        // written as {"cpu":{"avg":{"field":"load"}}}.
        gen.writeStartObject();
        gen.writeObjectFieldStart(aggregation.name());
        gen.writeObjectFieldStart(aggregation.method());
        gen.writeStringField("field", aggregation.field());
        gen.writeEndObject();
        gen.writeEndObject();
        gen.writeEndObject();
    }
}
