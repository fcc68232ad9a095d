/*
 * Abstract JSON contract for a forwarded message. Jackson deserializes it through Builder,
 * starting from the @JsonCreator factory create(), and it ignores unknown JSON properties. Each
 * accessor and its matching builder setter are bound to the same key constant. The same mapping is
 * therefore used for writing and for reading.
 */
package org.zennoren.forwarder.grpc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * This immutable POJO can serialize and deserialize the attributes/properties we want to send between the Forwarder
 * and the Cloud.
 * Its implementation is the AutoValue-style {@code AutoValue_ForwardedMessage}.
 * User defined {@code Message#getFields()} are considered to be the 'additional' fields.
 */
@JsonDeserialize(
        builder = ForwardedMessage.Builder.class
)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ForwardedMessage {
    /**
     * These keys are shared by the accessors and the builder setters; changing one changes the
     * wire format for both serialization and deserialization.
     */
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_SEQUENCE_NR = "sequence_nr";
    public static final String FIELD_ADDITIONAL_FIELDS = "additional_fields";

    @JsonProperty(FIELD_MESSAGE)
    public abstract String message();

    @JsonProperty(FIELD_SOURCE)
    public abstract String source();

    @JsonProperty(FIELD_TIMESTAMP)
    public abstract DateTime timestamp();

    @JsonProperty(FIELD_SEQUENCE_NR)
    public abstract int sequenceNr();

    @JsonProperty(FIELD_ADDITIONAL_FIELDS)
    public abstract Map<String, Object> additionalFields();

    /**
     * Goes through Builder.create(), so code callers get the same sequenceNr default of 0 as
     * Jackson does.
     */
    public static Builder builder() {
        return Builder.create();
    }

    public static abstract class Builder {

        @JsonCreator
        public static Builder create() {
            // Setting sequenceNr to 0 here marks it as set, so JSON without "sequence_nr" still
            // builds with the value 0; the other four properties stay required.
            return new AutoValue_ForwardedMessage.Builder().sequenceNr(0);
        }

        @JsonProperty(FIELD_MESSAGE)
        public abstract Builder message(String message);

        @JsonProperty(FIELD_SOURCE)
        public abstract Builder source(String source);

        @JsonProperty(FIELD_TIMESTAMP)
        public abstract Builder timestamp(DateTime timestamp);

        @JsonProperty(FIELD_SEQUENCE_NR)
        public abstract Builder sequenceNr(int sequenceNr);

        @JsonProperty(FIELD_ADDITIONAL_FIELDS)
        public abstract Builder additionalFields(Map<String, Object> pairs);

        public abstract ForwardedMessage build();

    }
}
