/*
 * Minimal immutable user view with a required id and an optional full name, built by AutoValue and
 * filled by Jackson through its builder.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = SimpleUserDto.Builder.class)
public abstract class SimpleUserDto {
    @JsonProperty("id")
    public abstract String id();

    /**
     * Never null itself: AutoValue returns Optional.empty() when fullName was never set.
     */
    @JsonProperty("full_name")
    public abstract Optional<String> fullName();

    public static SimpleUserDto.Builder builder() {
        return SimpleUserDto.Builder.create();
    }

    public abstract SimpleUserDto.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty("id")
        public abstract SimpleUserDto.Builder id(String id);

        @JsonProperty("full_name")
        public abstract SimpleUserDto.Builder fullName(@Nullable String fullName);

        @JsonCreator
        public static SimpleUserDto.Builder create() {
            return new AutoValue_SimpleUserDto.Builder();
        }

        public abstract SimpleUserDto build();
    }
}
