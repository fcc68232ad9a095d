/*
 * Holds one forwarder input as an immutable AutoValue object. Jackson writes it through its
 * getters and reads it back through the Builder, which is also how mongojack stores and loads it.
 * Every property but id is required: build() throws IllegalStateException when any of them is
 * unset.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * An input of an input profile, which every forwarder bound to the profile runs. The version counts the
 * changes of the input.
 */
@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ForwarderInputDto.Builder.class)
public abstract class ForwarderInputDto {
    private static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    private static final String FIELD_VERSION = "version";
    public static final String FIELD_INPUT_PROFILE_ID = "input_profile_id";
    private static final String FIELD_CREATED_AT = "created_at";
    private static final String FIELD_CONFIGURATION = "configuration";
    private static final String FIELD_TYPE = "type";

    /**
     * Nullable so an input can be built before it is stored. mongojack maps it to the ObjectId _id
     * and back to hex.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    /**
     * A primitive int, so it cannot be null and the Builder must be given it explicitly; there is
     * no default of 0.
     */
    @JsonProperty(FIELD_VERSION)
    public abstract int version();

    /**
     * A plain String, not an Optional as on a forwarder, so every input names its profile.
     */
    @JsonProperty(FIELD_INPUT_PROFILE_ID)
    public abstract String inputProfileId();

    @JsonProperty(FIELD_CREATED_AT)
    public abstract DateTime createdAt();

    /**
     * The input's settings, stored as given; nothing here checks them against type.
     */
    @JsonProperty(FIELD_CONFIGURATION)
    public abstract Map<String, Object> configuration();

    @JsonProperty(FIELD_TYPE)
    public abstract String type();

    /**
     * Copies every property, so a change such as a new version keeps the id, the profile and
     * createdAt.
     */
    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ForwarderInputDto.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(@Nullable String id);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_VERSION)
        public abstract Builder version(int version);

        @JsonProperty(FIELD_INPUT_PROFILE_ID)
        public abstract Builder inputProfileId(String inputProfileId);

        @JsonProperty(FIELD_CREATED_AT)
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty(FIELD_CONFIGURATION)
        public abstract Builder configuration(Map<String, Object> configuration);

        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String type);

        public abstract ForwarderInputDto build();
    }
}
