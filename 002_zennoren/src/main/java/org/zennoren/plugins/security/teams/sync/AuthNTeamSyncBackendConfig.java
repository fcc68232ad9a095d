/*
 * Team-sync backend config that holds an optional name of the claim listing a user's groups.
 * Jackson builds it through the nested Builder, which `create` supplies, and `builder(typeName)`
 * presets the required type. validate records no errors, so every built instance passes
 * validation.
 */
package org.zennoren.plugins.security.teams.sync;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.rest.ValidationResult;

@JsonDeserialize(builder = AuthNTeamSyncBackendConfig.Builder.class)
public abstract class AuthNTeamSyncBackendConfig implements TeamSyncBackendConfig {
    /**
     * JSON key shared by the getter and the builder setter, so serialized and deserialized configs
     * use the same name.
     */
    public static final String FIELD_GROUPS_CLAIM = "groups_claim";

    @JsonProperty(FIELD_GROUPS_CLAIM)
    public abstract Optional<String> groupsClaim();

    @Override
    public void validate(ValidationResult r) {
    }

    public abstract AuthNTeamSyncBackendConfig.Builder toBuilder();

    /**
     * Presets type, the one required property, so callers only set groupsClaim before build.
     */
    public static AuthNTeamSyncBackendConfig.Builder builder(String typeName) {
        return AuthNTeamSyncBackendConfig.Builder.create().type(typeName);
    }

    public abstract static class Builder implements TeamSyncBackendConfig.Builder<AuthNTeamSyncBackendConfig.Builder> {
        @JsonCreator
        public static AuthNTeamSyncBackendConfig.Builder create() {
            return new AutoValue_AuthNTeamSyncBackendConfig.Builder();
        }

        @JsonProperty(FIELD_GROUPS_CLAIM)
        public abstract Builder groupsClaim(@Nullable String claims);

        public abstract AuthNTeamSyncBackendConfig build();
    }
}
