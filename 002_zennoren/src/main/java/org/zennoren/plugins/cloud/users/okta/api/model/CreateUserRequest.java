/*
 * Request body for creating a user, made of a profile, password credentials and group ids.
 * Serialization follows the @JsonProperty names, giving
 * {"profile":{"login","email","firstName","lastName"},"credentials":{"password":{"value":...}},"groupIds":[...]}.
 * Callers first build the profile with its own builder. They then create the credentials from a
 * raw password string and pass both, together with the group id set, to the outer builder, whose
 * build requires all three.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Set;

@AutoValue
public abstract class CreateUserRequest {

    private static final String PROFILE = "profile";
    private static final String CREDENTIALS = "credentials";
    protected static final String GROUP_IDS = "groupIds";

    @JsonProperty(PROFILE)
    public abstract UserProfile profile();

    @JsonProperty(CREDENTIALS)
    public abstract Credentials credentials();

    /**
     * Serialized as a JSON array of the set's elements. An empty set is accepted and produces [].
     */
    @JsonProperty(GROUP_IDS)
    public abstract Set<String> groupIds();

    public static Builder builder() {
        return new AutoValue_CreateUserRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder profile(UserProfile profile);

        public abstract Builder credentials(Credentials credentials);

        public abstract Builder groupIds(Set<String> groupIds);

        public abstract CreateUserRequest build();
    }

    /**
     * Every property has a setter and no default, so build must receive all four values, unlike
     * the Optional-based response profiles.
     */
    @AutoValue
    public abstract static class UserProfile {

        private static final String LOGIN = "login";
        private static final String EMAIL = "email";
        private static final String FIRST_NAME = "firstName";
        private static final String LAST_NAME = "lastName";

        @JsonProperty(LOGIN)
        public abstract String login();

        @JsonProperty(EMAIL)
        public abstract String email();

        @JsonProperty(FIRST_NAME)
        public abstract String firstName();

        @JsonProperty(LAST_NAME)
        public abstract String lastName();

        public static Builder builder() {
            return new AutoValue_CreateUserRequest_UserProfile.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder login(String login);

            public abstract Builder email(String email);

            public abstract Builder firstName(String firstName);

            public abstract Builder lastName(String lastName);

            public abstract UserProfile build();
        }
    }

    /**
     * Adds the nested password/value layer that the request body uses, so callers supply only the
     * plain password string.
     */
    @AutoValue
    public abstract static class Credentials {
        private static final String PASSWORD = "password";

        @JsonProperty(PASSWORD)
        public abstract Value password();

        /**
         * Wraps the raw string in Value first. For example, a password p serializes as
         * {"password":{"value":p}}.
         */
        public static Credentials create(String password) {
            return new AutoValue_CreateUserRequest_Credentials(Value.create(password));
        }

        @AutoValue
        public abstract static class Value {

            private static final String VALUE = "value";

            @JsonProperty(VALUE)
            public abstract String value();

            public static Value create(String value) {
                return new AutoValue_CreateUserRequest_Credentials_Value(value);
            }
        }
    }
}
