/*
 * Immutable pair of a field name and a search value, serialized to JSON only through
 * DetectorWildcardQuerySerializer, which decides the output layout. No deserializer is declared,
 * so instances come from the builder in code. build() requires both values to be set and non-null.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.auto.value.AutoValue;

import org.zennoren.plugins.securityapp.anomaly.serialize.DetectorWildcardQuerySerializer;

@AutoValue
@JsonSerialize(using = DetectorWildcardQuerySerializer.class)
public abstract class DetectorWildcardQuery {
    /**
     * The JSON shape of this property is set by the custom serializer named on the class.
     */
    @JsonIgnoreProperties("field_name")
    public abstract String fieldName();

    @JsonIgnoreProperties("search_value")
    public abstract String searchValue();

    public static Builder builder() {
        return Builder.builder();
    }

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonIgnoreProperties("field_name")
        public abstract Builder fieldName(final String fieldName);

        @JsonIgnoreProperties("search_value")
        public abstract Builder searchValue(final String searchValue);

        public abstract DetectorWildcardQuery build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorWildcardQuery.Builder();
        }
    }
}
