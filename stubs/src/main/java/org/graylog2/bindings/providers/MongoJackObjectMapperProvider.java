// Stand-in for the host server's ObjectMapper for mongojack collections: the shared mapper, configured
// so that @Id/@ObjectId map to MongoDB's _id and ObjectId.
package org.graylog2.bindings.providers;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.mongojack.internal.MongoJackModule;

@Singleton
public class MongoJackObjectMapperProvider implements Provider<ObjectMapper> {
    private final ObjectMapper objectMapper;

    @Inject
    public MongoJackObjectMapperProvider(ObjectMapper objectMapper) {
        this.objectMapper = MongoJackModule.configure(objectMapper.copy());
    }

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
