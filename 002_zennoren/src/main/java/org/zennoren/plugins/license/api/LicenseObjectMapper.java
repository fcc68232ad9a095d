/*
 * Holds one shared, preconfigured Jackson mapper for license JSON. get() returns the same instance
 * on every call, so a configuration change made by one caller affects all others.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class LicenseObjectMapper {
    /**
     * Dates and Durations are written as ISO-8601 text, and parsed dates keep their own offset.
     * Unannotated properties map to snake_case, and the modules add Optional, Joda DateTime and
     * java.time support.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
            .setPropertyNamingStrategy(new PropertyNamingStrategy.SnakeCaseStrategy())
            .registerModule(new Jdk8Module())
            .registerModule(new JodaModule())
            .registerModule(new JavaTimeModule());

    public static ObjectMapper get() {
        return OBJECT_MAPPER;
    }
}
