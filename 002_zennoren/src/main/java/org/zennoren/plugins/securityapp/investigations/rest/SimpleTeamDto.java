/*
 * Minimal immutable team view holding only an id and a name, written and read by Jackson through
 * the AutoValue builder. Neither property is nullable, so a build or JSON body lacking either one
 * fails.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = SimpleTeamDto.Builder.class)
public abstract class SimpleTeamDto {

    /**
     * Private, so unlike the response classes the key is not shared outside; "name" is written
     * inline instead.
     */
    private static final String FIELD_ID = "id";

    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    public static SimpleTeamDto.Builder builder() {
        return SimpleTeamDto.Builder.create();
    }

    public abstract SimpleTeamDto.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_ID)
        public abstract SimpleTeamDto.Builder id(String id);

        @JsonProperty("name")
        public abstract SimpleTeamDto.Builder name(String name);

        /**
         * Jackson starts from this empty builder, calls id and name for the keys it finds, then
         * calls build.
         */
        @JsonCreator
        public static SimpleTeamDto.Builder create() {
            return new AutoValue_SimpleTeamDto.Builder();
        }

        public abstract SimpleTeamDto build();
    }
}
