/*
 * Holds one registered forwarder as an immutable AutoValue object. Jackson writes it through its
 * getters and reads it back through the Builder, the same mapping mongojack uses for MongoDB. A
 * change goes through toBuilder(), which copies every property into a new Builder, and then
 * build(), which returns a new object. The metrics are marked for the DBView only, so a write in
 * HttpView leaves them out while the stored document keeps them.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.zennoren.plugins.forwarder.db.model.metrics.MetricDto;

/**
 * A registered forwarder, stored in MongoDB and read back through its Builder.
 */
@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ForwarderDto.Builder.class)
public abstract class ForwarderDto {
    /**
     * Each constant names the property both in JSON and in the stored document. The public ones
     * let other classes name the stored fields, for example in queries.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_NODE_ID = "node_id";
    private static final String FIELD_HOSTNAME = "hostname";
    private static final String FIELD_VERSION = "version";
    public static final String FIELD_INPUT_PROFILE_ID = "input_profile_id";
    private static final String FIELD_LAST_SEEN_AT = "last_seen_at";
    private static final String FIELD_CREATED_AT = "created_at";
    public static final String FIELD_STATE = "state";
    private static final String FIELD_METRICS = "metrics";
    private static final String FIELD_HEARTBEAT_INTERVAL_MILLIS = "heartbeat_interval_millis";

    /** Whether the forwarder is connected to this server. */
    public enum State {
        CONNECTED, DISCONNECTED
    }

    /**
     * May be null for a forwarder not yet stored. mongojack maps it to the ObjectId _id and back
     * to its hex string.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract Optional<String> description();

    @JsonProperty(FIELD_NODE_ID)
    public abstract String nodeId();

    @JsonProperty(FIELD_HOSTNAME)
    public abstract Optional<String> hostname();

    @JsonProperty(FIELD_VERSION)
    public abstract Optional<String> version();

    @JsonProperty(FIELD_INPUT_PROFILE_ID)
    public abstract Optional<String> inputProfileId();

    @JsonProperty(FIELD_LAST_SEEN_AT)
    public abstract DateTime lastSeenAt();

    @JsonProperty(FIELD_CREATED_AT)
    public abstract DateTime createdAt();

    /**
     * Nullable, so a document without a state reads back as null instead of failing the build.
     */
    @Nullable
    @JsonProperty(FIELD_STATE)
    public abstract State state();

    @JsonView(ForwarderView.DBView.class)
    @JsonProperty(FIELD_METRICS)
    public abstract Set<MetricDto> metrics();

    /**
     * Boxed and nullable, so a missing heartbeat_interval_millis gives null, not 0.
     */
    @Nullable
    @JsonProperty(FIELD_HEARTBEAT_INTERVAL_MILLIS)
    public abstract Long heartbeatIntervalMillis();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ForwarderDto.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(@Nullable String id);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(Optional<String> description);

        @JsonProperty(FIELD_NODE_ID)
        public abstract Builder nodeId(String nodeId);

        @JsonProperty(FIELD_HOSTNAME)
        public abstract Builder hostname(Optional<String> hostname);

        @JsonProperty(FIELD_VERSION)
        public abstract Builder version(@Nullable String version);

        @JsonProperty(FIELD_INPUT_PROFILE_ID)
        public abstract Builder inputProfileId(Optional<String> inputProfileId);

        @JsonProperty(FIELD_LAST_SEEN_AT)
        public abstract Builder lastSeenAt(DateTime lastSeenAt);

        @JsonProperty(FIELD_CREATED_AT)
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty(FIELD_STATE)
        public abstract Builder state(@Nullable State state);

        @JsonProperty(FIELD_METRICS)
        public abstract Builder metrics(Set<MetricDto> metrics);

        @JsonProperty(FIELD_HEARTBEAT_INTERVAL_MILLIS)
        public abstract Builder heartbeatIntervalMillis(@Nullable Long heartbeatIntervalMillis);

        /**
         * Optional properties default to empty when unset, and nullable ones default to null. So
         * title, nodeId, lastSeenAt, createdAt and metrics must be set, or build() throws
         * IllegalStateException.
         */
        public abstract ForwarderDto build();
    }
}
