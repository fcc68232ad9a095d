/*
 * Immutable query made of a type string and an untyped criteria object. QuerySerializer and
 * QueryDeserializer convert it to and from JSON, so the JSON layout is defined in those classes
 * rather than by annotations here.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.auto.value.AutoValue;

import org.zennoren.plugins.securityapp.anomaly.serialize.QueryDeserializer;
import org.zennoren.plugins.securityapp.anomaly.serialize.QuerySerializer;

@AutoValue
@JsonSerialize(using = QuerySerializer.class)
@JsonDeserialize(using = QueryDeserializer.class)
public abstract class OpenSearchQuery {
    public abstract String type();
    /**
     * Held as Object so that any criteria structure fits. Both this and type are required by
     * build().
     */
    public abstract Object criteria();

    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        public abstract Builder type(final String type);

        public abstract Builder criteria(final Object criteria);

        public abstract OpenSearchQuery build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_OpenSearchQuery.Builder();
        }
    }
}
