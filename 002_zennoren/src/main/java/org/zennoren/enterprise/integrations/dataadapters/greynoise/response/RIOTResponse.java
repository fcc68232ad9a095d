/*
 * Represents one address lookup result: a riot flag plus optional naming, description and trust
 * details, read from JSON into an immutable value. Jackson fills the nested Builder through the
 * @JsonProperty-named setters and calls build(). By then ip and riot must both be present, while
 * every other accessor may return null.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonTypeName("RIOTResponse")
@JsonDeserialize(builder = AutoValue_RIOTResponse.Builder.class)
public abstract class RIOTResponse {

    public static final String FIELD_IP = "ip";
    public static final String FIELD_RIOT = "riot";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_EXPLANATION = "explanation";
    public static final String FIELD_LAST_UPDATED = "last_updated";
    public static final String FIELD_LOGO_URL = "logo_url";
    public static final String FIELD_REFERENCE = "reference";
    public static final String FIELD_TRUST_LEVEL = "trust_level";

    /**
     * Starts with no defaults, unlike the Metadata builder, so ip and riot must each be set before
     * build().
     */
    public static Builder builder() {
        return new AutoValue_RIOTResponse.Builder();
    }

    @JsonProperty(FIELD_IP)
    public abstract String ip();

    /**
     * A primitive property counts as required too: build() throws if riot was never set, so JSON
     * lacking the riot key cannot be turned into a value.
     */
    @JsonProperty(FIELD_RIOT)
    public abstract boolean riot();

    @Nullable
    @JsonProperty(FIELD_CATEGORY)
    public abstract String category();

    @Nullable
    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @Nullable
    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    @Nullable
    @JsonProperty(FIELD_EXPLANATION)
    public abstract String explanation();

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @Nullable
    @JsonProperty(FIELD_LAST_UPDATED)
    public abstract String lastUpdated();

    @Nullable
    @JsonProperty(FIELD_LOGO_URL)
    public abstract String logoUrl();

    @Nullable
    @JsonProperty(FIELD_REFERENCE)
    public abstract String reference();

    @Nullable
    @JsonProperty(FIELD_TRUST_LEVEL)
    public abstract String trustLevel();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_IP)
        public abstract Builder ip(String ip);

        @JsonProperty(FIELD_RIOT)
        public abstract Builder riot(boolean riot);

        @JsonProperty(FIELD_CATEGORY)
        public abstract Builder category(String category);

        @JsonProperty(FIELD_NAME)
        public abstract Builder name(String name);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_EXPLANATION)
        public abstract Builder explanation(String explanation);

        @JsonProperty(FIELD_LAST_UPDATED)
        public abstract Builder lastUpdated(String lastUpdated);

        @JsonProperty(FIELD_LOGO_URL)
        public abstract Builder logoUrl(String logoUrl);

        @JsonProperty(FIELD_REFERENCE)
        public abstract Builder reference(String reference);

        @JsonProperty(FIELD_TRUST_LEVEL)
        public abstract Builder trustLevel(String trustLevel);

        public abstract RIOTResponse build();
    }
}
