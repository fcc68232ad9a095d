/*
 * Declares the read-only shape of a two-node JSON record and has Jackson deserialize it through
 * Builder, skipping unknown keys. Both builder() and the @JsonCreator factory return the same
 * concrete builder, so hand-built and parsed instances follow the same null and missing-field
 * rules.
 */
package org.zennoren.enterprise.integrations.awssecuritylake.external.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = S3Bucket.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class S3Bucket {
    /**
     * The getters and the builder setters share these constants, so writing and reading use the
     * same JSON keys.
     */
    private static final String BUCKET = "bucket";
    private static final String OBJECT = "object";

    @JsonProperty(BUCKET)
    public abstract JsonNode bucket();

    @JsonProperty(OBJECT)
    public abstract JsonNode object();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_S3Bucket.Builder();
        }

        @JsonProperty(BUCKET)
        public abstract Builder bucket(final JsonNode bucket);

        @JsonProperty(OBJECT)
        public abstract Builder object(final JsonNode object);

        public abstract S3Bucket build();
    }
}
