/*
 * Model for one user entry in a list-users response, with id, status and a nested profile holding
 * the login. Jackson deserializes it through the builders. @JsonDeserialize points at Builder, the
 * @JsonCreator factory creates an empty builder, and the @JsonProperty setters receive the
 * matching JSON keys before build assembles the value. Both builders ignore unknown keys, so extra
 * fields in the JSON are dropped instead of causing an error.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = ListUsersResponse.Builder.class)
public abstract class ListUsersResponse {

    private static final String ID = "id";
    private static final String STATUS = "status";
    private static final String PROFILE = "profile";

    @JsonProperty(ID)
    public abstract String id();

    @JsonProperty(STATUS)
    public abstract String status();

    @JsonProperty(PROFILE)
    public abstract UserProfile profile();

    public static Builder builder() {
        return new AutoValue_ListUsersResponse.Builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        /**
         * Jackson calls this factory to obtain a fresh builder for each JSON object it reads.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ListUsersResponse.Builder();
        }

        @JsonProperty(ID)
        public abstract Builder id(String id);

        @JsonProperty(STATUS)
        public abstract Builder status(String status);

        /**
         * The nested profile object is deserialized through UserProfile's own builder before it is
         * passed here.
         */
        @JsonProperty(PROFILE)
        public abstract Builder profile(UserProfile profile);

        public abstract ListUsersResponse build();
    }

    @AutoValue
    @JsonDeserialize(builder = UserProfile.Builder.class)
    public abstract static class UserProfile {

        private static final String LOGIN = "login";

        @JsonProperty(LOGIN)
        public abstract String login();

        public static Builder builder() {
            return new AutoValue_ListUsersResponse_UserProfile.Builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public abstract static class Builder {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_ListUsersResponse_UserProfile.Builder();
            }

            @JsonProperty(LOGIN)
            public abstract Builder login(String login);

            public abstract UserProfile build();
        }
    }
}
