/*
 * Wraps a set of SimpleUserDto under a single "users" JSON key; Jackson builds it through create.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Set;

@AutoValue
@JsonAutoDetect
public abstract class UsersResponse {

    @JsonProperty
    public abstract Set<SimpleUserDto> users();

    /**
     * A null set is rejected by the AutoValue constructor, so "users" must be present. Because the
     * value is a Set, users with the same id and full name collapse into one.
     */
    @JsonCreator
    public static UsersResponse create(@JsonProperty("users") Set<SimpleUserDto> users) {
        return new AutoValue_UsersResponse(users);
    }
}
