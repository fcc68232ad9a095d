// Stand-in for the host server's typed MongoDB collections: mongojack 4.x collections over the host's object mapper.
package org.graylog2.database;

import com.mongodb.client.MongoCollection;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.UuidRepresentation;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.mongojack.JacksonMongoCollection;

@Singleton
public class MongoCollections {
    private final MongoJackObjectMapperProvider objectMapperProvider;
    private final MongoConnection mongoConnection;

    @Inject
    public MongoCollections(MongoJackObjectMapperProvider objectMapperProvider, MongoConnection mongoConnection) {
        this.objectMapperProvider = objectMapperProvider;
        this.mongoConnection = mongoConnection;
    }

    /** Documents map to the type with Jackson; filters on "_id" of an @ObjectId property take its string form. */
    public <T> MongoCollection<T> get(String collectionName, Class<T> valueType) {
        return JacksonMongoCollection.builder().withObjectMapper(objectMapperProvider.get())
                .build(mongoConnection.getMongoDatabase(), collectionName, valueType, UuidRepresentation.UNSPECIFIED);
    }
}
