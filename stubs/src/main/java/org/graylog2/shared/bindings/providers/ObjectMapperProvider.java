// Stand-in for the host server's shared Jackson ObjectMapper.
package org.graylog2.shared.bindings.providers;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ObjectMapperProvider implements Provider<ObjectMapper> {
    /**
     * Unlike the host's shared mapper, which also sets a snake_case property naming strategy, this
     * stub keeps Jackson's default property names.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new Jdk8Module())
            .registerModule(new JavaTimeModule())
            .registerModule(new JodaModule())
            .registerModule(new GuavaModule())
            // semantic versions as their text (read back through Version.valueOf)
            .registerModule(new com.fasterxml.jackson.databind.module.SimpleModule().addSerializer(
                    com.github.zafarkhaja.semver.Version.class, com.fasterxml.jackson.databind.ser.std.ToStringSerializer.instance))
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public ObjectMapperProvider() {
    }

    /** Registers the Jackson subtypes the plugin modules name (registerJacksonSubtype). */
    @javax.inject.Inject
    public ObjectMapperProvider(@org.graylog2.plugin.inject.Graylog2Module.JacksonSubTypes
                                java.util.Set<com.fasterxml.jackson.databind.jsontype.NamedType> subtypes) {
        objectMapper.registerSubtypes(subtypes.toArray(new com.fasterxml.jackson.databind.jsontype.NamedType[0]));
    }

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
