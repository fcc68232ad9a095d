/*
 * Immutable value implementation of OktaTeamSyncBackendConfig that holds a type string and an
 * encrypted Okta API token, with value-based equals and hashCode. The nested Builder rejects null
 * per setter, and build() names any property left unset. OktaTeamSyncBackend uses toBuilder() to
 * swap in a different token while keeping the type.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.security.encryption.EncryptedValue;

final class AutoValue_OktaTeamSyncBackendConfig extends OktaTeamSyncBackendConfig {
    private final String type;
    private final EncryptedValue oktaApiToken;

    /**
     * Only build() calls this after checking both values non-null, so neither field is ever null.
     */
    private AutoValue_OktaTeamSyncBackendConfig(String type, EncryptedValue oktaApiToken) {
        this.type = type;
        this.oktaApiToken = oktaApiToken;
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return type;
    }

    @Override
    @JsonProperty("okta_api_token")
    public EncryptedValue oktaApiToken() {
        return oktaApiToken;
    }

    @Override
    public String toString() {
        return "OktaTeamSyncBackendConfig{type=" + type + ", oktaApiToken=" + oktaApiToken + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OktaTeamSyncBackendConfig that) {
            // Token equality depends on EncryptedValue.equals, so two configs are equal only if
            // that class treats their tokens as equal.
            return type.equals(that.type()) && oktaApiToken.equals(that.oktaApiToken());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same scheme as the LDAP config: start at 1, and for each field multiply by 1000003 and
        // XOR in its hash, in the order equals uses.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= type.hashCode();
        h$ *= 1000003;
        h$ ^= oktaApiToken.hashCode();
        return h$;
    }

    @Override
    public OktaTeamSyncBackendConfig.Builder toBuilder() {
        return new AutoValue_OktaTeamSyncBackendConfig.Builder(this);
    }

    static final class Builder extends OktaTeamSyncBackendConfig.Builder {
        private String type;
        private EncryptedValue oktaApiToken;

        Builder() {
        }
        /**
         * Seeds the builder from an existing config so prepareConfigUpdate can replace just the
         * token.
         */
        private Builder(OktaTeamSyncBackendConfig source) {
            this.type = source.type();
            this.oktaApiToken = source.oktaApiToken();
        }

        @Override
        public OktaTeamSyncBackendConfig.Builder type(String type) {
            if (type == null) {
                throw new NullPointerException("Null type");
            }
            this.type = type;
            return this;
        }

        @Override
        public OktaTeamSyncBackendConfig.Builder oktaApiToken(EncryptedValue oktaApiToken) {
            if (oktaApiToken == null) {
                throw new NullPointerException("Null oktaApiToken");
            }
            this.oktaApiToken = oktaApiToken;
            return this;
        }

        @Override
        public OktaTeamSyncBackendConfig build() {
            // With both set, builds directly. Otherwise it lists each unset name, for example
            // "Missing required properties: oktaApiToken" when only the type was given.
            if (type != null && oktaApiToken != null) {
                return new AutoValue_OktaTeamSyncBackendConfig(type, oktaApiToken);
            }
            StringBuilder missing = new StringBuilder();
            if (type == null) {
                missing.append(" type");
            }
            if (oktaApiToken == null) {
                missing.append(" oktaApiToken");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
