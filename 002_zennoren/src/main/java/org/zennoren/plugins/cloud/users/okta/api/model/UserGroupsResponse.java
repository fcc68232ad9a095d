/*
 * Immutable view of one group entry in a JSON reply: a required id plus a profile whose name and
 * description may be absent. Jackson reaches the AutoValue builders through static @JsonCreator
 * factories, because the @JsonDeserialize targets are the abstract builder types. The builders
 * ignore unknown JSON keys.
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
@JsonDeserialize(builder = UserGroupsResponse.Builder.class)
public abstract class UserGroupsResponse {
    private static final String ID = "id";
    private static final String PROFILE = "profile";

    /**
     * Required: build() throws IllegalStateException if the JSON lacks id or profile.
     */
    @JsonProperty(ID)
    public abstract String id();

    @JsonProperty(PROFILE)
    public abstract GroupProfile profile();

    public static Builder builder() {
        return new AutoValue_UserGroupsResponse.Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_UserGroupsResponse.Builder();
        }

        @JsonProperty(ID)
        public abstract Builder id(String id);

        @JsonProperty(PROFILE)
        public abstract Builder profile(GroupProfile profile);

        public abstract UserGroupsResponse build();
    }

    @AutoValue
    @JsonDeserialize(builder = GroupProfile.Builder.class)
    public abstract static class GroupProfile {
        private static final String NAME = "name";
        private static final String DESCRIPTION = "description";

        /**
         * Optional properties default to empty when the key is missing, so GroupProfile.build()
         * never fails for lack of name or description.
         */
        @JsonProperty(NAME)
        public abstract Optional<String> name();

        @JsonProperty(DESCRIPTION)
        public abstract Optional<String> description();

        public static Builder builder() {
            return new AutoValue_UserGroupsResponse_GroupProfile.Builder();
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @AutoValue.Builder
        public abstract static class Builder {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_UserGroupsResponse_GroupProfile.Builder();
            }

            /**
             * A JSON null is accepted here and stored as Optional.empty(), the same as an absent
             * key.
             */
            @JsonProperty(NAME)
            public abstract Builder name(@Nullable String name);

            @JsonProperty(DESCRIPTION)
            public abstract Builder description(@Nullable String description);

            public abstract GroupProfile build();
        }
    }
}
