/*
 * Holds an error response body: a status code and an error object with type, reason, optional
 * nested root causes and resource details. Jackson reads it through the Builders, skipping unknown
 * keys. of() builds one in code from a status and message, and getRootCauseReason() reads the
 * message without a null check by the caller.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ApiError.Builder.class)
public abstract class ApiError {

    @JsonProperty("error")
    @Nullable
    public abstract Error error();

    @JsonProperty("status")
    @Nullable
    public abstract Integer status();

    /**
     * Returns the reason of the top-level error, not of any entry in rootCauses; the result is
     * null when no error object was present.
     */
    public String getRootCauseReason() {
        final Error error = this.error();
        if (error == null) return null;
        return error.reason();
    }

    /**
     * Sets type to "UNKNOWN" and leaves rootCauses, index and the resource fields null; of(404,
     * "no detector") yields status 404 with reason "no detector". The message must not be null,
     * since reason is required and the generated setter rejects null.
     */
    public static ApiError of(int status, String message) {
        return ApiError.builder()
                .status(status)
                .error(Error
                        .builder()
                        .type("UNKNOWN")
                        .reason(message)
                        .build())
                .build();
    }

    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("error")
        public abstract Builder error(Error error);

        @JsonProperty("status")
        public abstract Builder status(Integer status);

        public abstract ApiError build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_ApiError.Builder();
        }
    }

    @AutoValue
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(builder = ApiError.Error.Builder.class)
    public static abstract class Error {

        /**
         * Each root cause is itself an Error, so causes can nest to any depth; the list is null
         * when the JSON has no root_cause key.
         */
        @JsonProperty("root_cause")
        @Nullable
        public abstract List<Error> rootCauses();

        /**
         * Both type and reason are required, so an error object lacking either makes build() throw
         * and the whole ApiError read fail.
         */
        @JsonProperty("type")
        public abstract String type();

        @JsonProperty("reason")
        public abstract String reason();

        @JsonProperty("index")
        @Nullable
        public abstract String index();

        @JsonProperty("index_uuid")
        @Nullable
        public abstract String indexUuid();

        /**
         * The dot is part of the key name: Jackson reads "resource.id" and "resource.type" as flat
         * keys, not as a nested resource object.
         */
        @JsonProperty("resource.id")
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public abstract String resourceId();

        @JsonProperty("resource.type")
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public abstract String resourceType();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("root_cause")
            public abstract Builder rootCauses(List<Error> rootCause);

            @JsonProperty("type")
            public abstract Builder type(String type);

            @JsonProperty("reason")
            public abstract Builder reason(String reason);

            @JsonProperty("index")
            public abstract Builder index(String index);

            @JsonProperty("index_uuid")
            public abstract Builder indexUuid(String indexUuid);

            @JsonProperty("resource.id")
            public abstract Builder resourceId(String resourceId);

            @JsonProperty("resource.type")
            public abstract Builder resourceType(String resourceType);

            public abstract Error build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_ApiError_Error.Builder();
            }
        }


    }
}
