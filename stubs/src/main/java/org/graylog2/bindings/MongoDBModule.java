// Stand-in for the host server's MongoDB bindings: the connection at the configured URI (an empty URI
// starts an in-memory MongoDB on 127.0.0.1, as the host start does) and the object mappers.
package org.graylog2.bindings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import javax.inject.Singleton;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.configuration.MongoDbConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.MongoConnectionImpl;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;

public class MongoDBModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class).in(Singleton.class);
        bind(MongoJackObjectMapperProvider.class).in(Singleton.class);
        com.google.inject.multibindings.Multibinder.newSetBinder(binder(), com.fasterxml.jackson.databind.jsontype.NamedType.class,
                org.graylog2.plugin.inject.Graylog2Module.JacksonSubTypes.class);
    }

    @Provides
    @Singleton
    MongoConnection mongoConnection(MongoDbConfiguration configuration) {
        return new MongoConnectionImpl(uriOrInMemory(configuration.getUri()));
    }

    /** The configured URI, or that of an in-memory MongoDB started on 127.0.0.1 where none is set. */
    public static String uriOrInMemory(String uri) {
        if (uri != null && !uri.isBlank()) {
            return uri;
        }
        final MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        return "mongodb://127.0.0.1:" + server.getLocalAddress().getPort() + "/graylog";
    }
}
