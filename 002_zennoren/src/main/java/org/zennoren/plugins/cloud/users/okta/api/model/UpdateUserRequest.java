/*
 * Request body carrying a nested profile with first and last name, written out by Jackson from the
 * annotated getters. No deserializer is configured here, and values are assembled only through the
 * two builders.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class UpdateUserRequest {
    private static final String PROFILE = "profile";

    /**
     * Not nullable, so build() throws IllegalStateException unless profile was set.
     */
    @JsonProperty(PROFILE)
    public abstract UserProfile profile();

    public static Builder builder() {
        return new AutoValue_UpdateUserRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder profile(UserProfile profile);

        public abstract UpdateUserRequest build();
    }

    /**
     * Both names are non-nullable, so UserProfile.Builder.build() throws IllegalStateException if
     * either is left unset.
     */
    @AutoValue
    public abstract static class UserProfile {
        private static final String FIRST_NAME = "firstName";
        private static final String LAST_NAME = "lastName";

        @JsonProperty(FIRST_NAME)
        public abstract String firstName();

        @JsonProperty(LAST_NAME)
        public abstract String lastName();

        public static Builder builder() {
            return new AutoValue_UpdateUserRequest_UserProfile.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {
            public abstract Builder firstName(String firstName);

            public abstract Builder lastName(String lastName);

            public abstract UserProfile build();
        }
    }
}
