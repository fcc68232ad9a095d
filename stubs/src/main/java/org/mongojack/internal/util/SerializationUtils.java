// Stand-in for mongojack 2.x's SerializationUtils (absent from mongojack 4.x): only the members this project calls.
package org.mongojack.internal.util;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.DBObject;
import com.mongodb.DBObjectCodec;
import com.mongodb.MongoClientSettings;

import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.UuidRepresentation;
import org.bson.codecs.DecoderContext;
import org.mongojack.DBQuery;
import org.mongojack.JacksonCodecRegistry;

public class SerializationUtils {
    private SerializationUtils() {
    }

    /** The query as a legacy document, its values serialised as the properties of the type they are compared with. */
    public static DBObject serializeQuery(ObjectMapper objectMapper, JavaType type, DBQuery.Query query) {
        final JacksonCodecRegistry registry = new JacksonCodecRegistry(objectMapper, MongoClientSettings.getDefaultCodecRegistry(), UuidRepresentation.STANDARD);
        final BsonDocument document = DocumentSerializationUtils.serializeQuery(objectMapper, type, query, registry)
                .toBsonDocument(BsonDocument.class, registry);
        return new DBObjectCodec(MongoClientSettings.getDefaultCodecRegistry())
                .decode(new BsonDocumentReader(document), DecoderContext.builder().build());
    }
}
