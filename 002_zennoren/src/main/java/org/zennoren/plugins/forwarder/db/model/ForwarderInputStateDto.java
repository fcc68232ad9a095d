/*
 * Holds the reported state of one input on one forwarder as an immutable AutoValue object, written
 * by Jackson through its getters and read back through the Builder. inputId and forwarderId are
 * stored as ObjectIds and exposed as hex strings. toBuilder copies every property, so one of them,
 * such as requestedState, can change while the rest stay.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;
import java.util.Set;

import org.graylog2.plugin.IOState;
import org.mongojack.ObjectId;
import org.zennoren.plugins.forwarder.db.model.metrics.MetricDto;

/**
 * The state and metrics of one input on one forwarder, as the forwarder reported them, and the state a user
 * asked for, if any.
 */
@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ForwarderInputStateDto.Builder.class)
public abstract class ForwarderInputStateDto {
    public static final String FIELD_INPUT_ID = "input_id";
    public static final String FIELD_FORWARDER_ID = "forwarder_id";
    private static final String FIELD_STATE = "state";
    private static final String FIELD_METRICS = "metrics";
    private static final String FIELD_REQUESTED_STATE = "requested_state";

    @ObjectId
    @JsonProperty(FIELD_INPUT_ID)
    public abstract String inputId();

    @ObjectId
    @JsonProperty(FIELD_FORWARDER_ID)
    public abstract String forwarderId();

    /**
     * Required, as are inputId, forwarderId and metrics: build() throws IllegalStateException when
     * any of them is unset.
     */
    @JsonProperty(FIELD_STATE)
    public abstract IOState.Type state();

    /**
     * A Set of records, so two metrics equal in name, type and rate map count only once.
     */
    @JsonProperty(FIELD_METRICS)
    public abstract Set<MetricDto> metrics();

    // Left out when absent: the builder takes no null.
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    @JsonProperty(FIELD_REQUESTED_STATE)
    public abstract Optional<IOState.Type> requestedState();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ForwarderInputStateDto.Builder();
        }

        @ObjectId
        @JsonProperty(FIELD_INPUT_ID)
        public abstract Builder inputId(String inputId);

        @ObjectId
        @JsonProperty(FIELD_FORWARDER_ID)
        public abstract Builder forwarderId(String forwarderId);

        @JsonProperty(FIELD_STATE)
        public abstract Builder state(IOState.Type state);

        @JsonProperty(FIELD_METRICS)
        public abstract Builder metrics(Set<MetricDto> metrics);

        /**
         * Takes the plain type for the Optional property. When the JSON has no requested_state,
         * this setter is not called and the property stays empty.
         */
        @JsonProperty(FIELD_REQUESTED_STATE)
        public abstract Builder requestedState(IOState.Type requestedState);

        public abstract ForwarderInputStateDto build();
    }
}
