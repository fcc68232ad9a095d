// Stand-in for the host server's ObjectMapper for mongojack collections: the shared mapper, configured
// so that @Id/@ObjectId map to MongoDB's _id and ObjectId, and Joda DateTime to a BSON date.
package org.graylog2.bindings.providers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.joda.deser.DateTimeDeserializer;

import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.internal.MongoJackModule;

@Singleton
public class MongoJackObjectMapperProvider implements Provider<ObjectMapper> {
    private final ObjectMapper objectMapper;

    @Inject
    public MongoJackObjectMapperProvider(ObjectMapper objectMapper) {
        this.objectMapper = MongoJackModule.configure(objectMapper.copy().registerModule(new SimpleModule("MongoJodaDateTime")
                .addSerializer(DateTime.class, new DateTimeAsDateSerializer())
                .addDeserializer(DateTime.class, new DateTimeFromDateDeserializer())));
    }

    /** Writes a DateTime as the Date mongojack stores as a BSON date, so TTL indexes, sorting and ranges work. */
    private static class DateTimeAsDateSerializer extends JsonSerializer<DateTime> {
        @Override
        public void serialize(DateTime value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            serializers.defaultSerializeValue(value.toDate(), gen);
        }
    }

    /** Reads a BSON date as a DateTime in UTC; other forms (ISO strings, epoch millis) as Jackson's Joda module does. */
    private static class DateTimeFromDateDeserializer extends JsonDeserializer<DateTime> {
        private final JsonDeserializer<DateTime> fallback = DateTimeDeserializer.forType(DateTime.class);

        @Override
        public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            if (p.hasToken(JsonToken.VALUE_EMBEDDED_OBJECT) && p.getEmbeddedObject() instanceof Date date) {
                return new DateTime(date, DateTimeZone.UTC);
            }
            return fallback.deserialize(p, ctxt);
        }
    }

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
