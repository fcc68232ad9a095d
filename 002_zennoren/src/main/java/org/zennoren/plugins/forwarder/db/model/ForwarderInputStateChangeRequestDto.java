/*
 * Holds one requested state change as an immutable AutoValue object, written by Jackson through
 * its getters and read back through the Builder. It has no id property and no toBuilder, so a
 * request is only ever built whole, never changed.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.graylog2.plugin.IOState;
import org.mongojack.ObjectId;

/**
 * A user's request that one input on one forwarder be started (RUNNING) or stopped (STOPPED), kept for the
 * forwarder to pick up.
 */
@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ForwarderInputStateChangeRequestDto.Builder.class)
public abstract class ForwarderInputStateChangeRequestDto {
    public static final String FIELD_INPUT_ID = "input_id";
    public static final String FIELD_FORWARDER_ID = "forwarder_id";
    private static final String FIELD_REQUESTED_STATE = "requested_state";

    @ObjectId
    @JsonProperty(FIELD_INPUT_ID)
    public abstract String inputId();

    @ObjectId
    @JsonProperty(FIELD_FORWARDER_ID)
    public abstract String forwarderId();

    /**
     * Any IOState.Type value is accepted; nothing in this class limits it to RUNNING or STOPPED.
     */
    @JsonProperty(FIELD_REQUESTED_STATE)
    public abstract IOState.Type requestedState();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ForwarderInputStateChangeRequestDto.Builder();
        }

        @ObjectId
        @JsonProperty(FIELD_INPUT_ID)
        public abstract Builder inputId(String inputId);

        @ObjectId
        @JsonProperty(FIELD_FORWARDER_ID)
        public abstract Builder forwarderId(String forwarderId);

        @JsonProperty(FIELD_REQUESTED_STATE)
        public abstract Builder requestedState(IOState.Type requestedState);

        /**
         * All three properties are required; build() throws IllegalStateException if one is unset.
         */
        public abstract ForwarderInputStateChangeRequestDto build();
    }
}
