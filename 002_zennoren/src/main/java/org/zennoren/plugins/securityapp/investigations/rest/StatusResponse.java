/*
 * Immutable JSON shape for one investigation status sent to clients, generated by AutoValue and
 * readable by Jackson through its builder. fromStatus copies id and status text from a stored
 * Status and leaves isDefault for the caller to set.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.investigations.model.Status;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonDeserialize(builder = StatusResponse.Builder.class)
public abstract class StatusResponse {

    public static final String FIELD_ID = "id";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_DEFAULT = "default";

    @ObjectId
    @Id
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_STATUS)
    public abstract String status();

    /**
     * A primitive, so AutoValue's build throws IllegalStateException when it was never set.
     */
    @JsonProperty(FIELD_DEFAULT)
    public abstract boolean isDefault();

    public static StatusResponse.Builder builder() {
        return StatusResponse.Builder.create();
    }

    public abstract StatusResponse.Builder toBuilder();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract StatusResponse.Builder id(String id);

        @JsonProperty(FIELD_STATUS)
        public abstract StatusResponse.Builder status(String status);

        @JsonProperty(FIELD_DEFAULT)
        public abstract StatusResponse.Builder isDefault(boolean isDefault);

        public abstract StatusResponse build();

        @JsonCreator
        public static StatusResponse.Builder create() {
            return new AutoValue_StatusResponse.Builder();
        }

        /**
         * Does not set isDefault, so the caller must call it before build, for example
         * fromStatus(s).isDefault(true).build().
         */
        public static StatusResponse.Builder fromStatus(Status status) {
            return StatusResponse.Builder.create()
                    .id(status.id())
                    .status(status.status());
        }
    }
}
