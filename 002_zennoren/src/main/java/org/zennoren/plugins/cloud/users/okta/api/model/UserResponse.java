/*
 * Immutable view of one user in a JSON reply: required id, status and profile, with the profile's
 * first, last and display names each optional. Jackson deserializes through @JsonCreator builder
 * factories, calls the @JsonProperty setters, and then calls build(). Unknown keys are ignored at
 * both levels.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = UserResponse.Builder.class)
public abstract class UserResponse {

    private static final String ID = "id";
    private static final String STATUS = "status";
    private static final String PROFILE = "profile";

    /**
     * id, status and profile are non-nullable, so build() throws IllegalStateException if any of
     * them is missing from the JSON.
     */
    @JsonProperty(ID)
    public abstract String id();

    @JsonProperty(STATUS)
    public abstract String status();

    @JsonProperty(PROFILE)
    public abstract UserProfile profile();

    public static Builder builder() {
        return new AutoValue_UserResponse.Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_UserResponse.Builder();
        }

        @JsonProperty(ID)
        public abstract Builder id(String id);

        @JsonProperty(STATUS)
        public abstract Builder status(String status);

        @JsonProperty(PROFILE)
        public abstract Builder profile(UserProfile profile);

        public abstract UserResponse build();
    }

    @AutoValue
    @JsonDeserialize(builder = UserProfile.Builder.class)
    public abstract static class UserProfile {
        private static final String FIRST_NAME = "firstName";
        private static final String LAST_NAME = "lastName";
        private static final String DISPLAY_NAME = "displayName";

        /**
         * Each name is Optional: a missing key leaves it empty, and the profile still builds.
         */
        @JsonProperty(FIRST_NAME)
        public abstract Optional<String> firstName();

        @JsonProperty(LAST_NAME)
        public abstract Optional<String> lastName();

        @JsonProperty(DISPLAY_NAME)
        public abstract Optional<String> displayName();

        public static Builder builder() {
            return new AutoValue_UserResponse_UserProfile.Builder();
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @AutoValue.Builder
        public abstract static class Builder {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_UserResponse_UserProfile.Builder();
            }

            @JsonProperty(FIRST_NAME)
            public abstract Builder firstName(@Nullable String firstName);

            @JsonProperty(LAST_NAME)
            public abstract Builder lastName(@Nullable String lastName);

            @JsonProperty(DISPLAY_NAME)
            public abstract Builder displayName(@Nullable String displayName);

            public abstract UserProfile build();
        }
    }
}
