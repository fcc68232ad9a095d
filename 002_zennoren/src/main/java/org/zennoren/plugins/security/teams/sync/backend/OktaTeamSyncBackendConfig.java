/*
 * Team-sync settings for Okta, tagged "okta" both by @JsonTypeName and by the type property the
 * builder presets. Validation requires only the API token, and accepts either a new value or a
 * request to keep the stored one.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.security.encryption.EncryptedValue;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendConfig;

/**
 * Okta groups team sync: the (encrypted) Okta API token used to read users and groups.
 */
@AutoValue
@JsonDeserialize(builder = OktaTeamSyncBackendConfig.Builder.class)
@JsonTypeName(OktaTeamSyncBackendConfig.TYPE_NAME)
public abstract class OktaTeamSyncBackendConfig implements TeamSyncBackendConfig {
    /**
     * Must equal the factory-map key that TeamSyncProvisionerAction looks up with config().type().
     */
    public static final String TYPE_NAME = "okta";

    @JsonProperty("okta_api_token")
    public abstract EncryptedValue oktaApiToken();

    @Override
    public void validate(ValidationResult result) {
        // isKeepValue covers an edit that leaves the stored token as it is, so only a token that
        // is neither set nor kept is an error.
        if (!oktaApiToken().isSet() && !oktaApiToken().isKeepValue()) {
            result.addError("okta_api_token", "Okta API token cannot be empty.");
        }
    }

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder implements TeamSyncBackendConfig.Builder<Builder> {
        @JsonCreator
        public static Builder create() {
            // Presets type so that neither callers nor Jackson have to supply it; a "type"
            // property in the JSON passes through the same setter and replaces it.
            return new AutoValue_OktaTeamSyncBackendConfig.Builder().type(TYPE_NAME);
        }

        @JsonProperty("okta_api_token")
        public abstract Builder oktaApiToken(EncryptedValue oktaApiToken);

        public abstract OktaTeamSyncBackendConfig build();
    }
}
