/*
 * Holds a reference to another rule as an immutable pair of id and type strings, deserialized by
 * Jackson through the Builder.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@JsonDeserialize(builder = RelatedRule.Builder.class)
@AutoValue
public abstract class RelatedRule {

    /**
     * Private, unlike the key constants in the sibling classes, so these JSON names are visible
     * only inside this type.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_TYPE = "type";

    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TYPE)
    public abstract String type();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_RelatedRule.Builder();
        }

        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String type);

        public abstract RelatedRule build();
    }
}
