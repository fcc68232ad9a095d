/*
 * Team value type with JSON mapping for REST and for mongojack storage. Jackson builds instances
 * through Builder.create. Its defaults make description, type, users and roles optional in input,
 * so name is the only value that must be supplied. Unknown JSON properties are ignored.
 */
package org.zennoren.plugins.security.teams;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A team: a named set of users holding a set of roles. A synced team mirrors a group of the
 * remote source of an authentication service (auth service id + the group's uid there).
 */
@AutoValue
@JsonDeserialize(builder = TeamDTO.Builder.class)
public abstract class TeamDTO {
    /**
     * LOCAL is the type the builder sets unless another is given.
     */
    public enum Type {
        LOCAL, SYNCED
    }

    @JsonProperty("id")
    @Nullable
    @ObjectId
    @Id
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("type")
    public abstract Type type();

    /**
     * Both auth service values are empty unless set, which is the case for a team built with the
     * defaults.
     */
    @JsonProperty("auth_service_id")
    public abstract Optional<String> authServiceId();

    @JsonProperty("auth_service_uid")
    public abstract Optional<String> authServiceUid();

    @JsonProperty("users")
    public abstract ImmutableSet<String> users();

    @JsonProperty("roles")
    public abstract ImmutableSet<String> roles();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        /**
         * Defaults are an empty description, type LOCAL, no users and no roles. For example, input
         * {"name":"ops"} builds a local team with empty description, users and roles, and a null
         * id.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_TeamDTO.Builder()
                    .description("")
                    .type(Type.LOCAL)
                    .users(Set.of())
                    .roles(Set.of());
        }

        /**
         * The id stays null unless set.
         */
        @JsonProperty("id")
        @ObjectId
        @Id
        public abstract Builder id(String id);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("type")
        public abstract Builder type(Type type);

        @JsonProperty("auth_service_id")
        public abstract Builder authServiceId(@Nullable String authServiceId);

        @JsonProperty("auth_service_uid")
        public abstract Builder authServiceUid(@Nullable String authServiceUid);

        @JsonProperty("users")
        public abstract Builder users(Set<String> users);

        @JsonProperty("roles")
        public abstract Builder roles(Set<String> roles);

        public abstract TeamDTO build();
    }
}
