/*
 * Immutable value holding the fields of a JSON token reply (token_type, expires_in, access_token,
 * scope), built by Jackson through the AutoValue-generated builder. The same constant names
 * annotate both the getters and the builder setters, so JSON read in and written out use identical
 * keys.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_TokenResponse.Builder.class)
public abstract class TokenResponse {

    private static final String TOKEN_TYPE = "token_type";
    private static final String EXPIRES_IN = "expires_in";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String SCOPE = "scope";

    @JsonProperty(TOKEN_TYPE)
    public abstract String tokenType();

    /**
     * Primitive int, so AutoValue's build() throws IllegalStateException when the reply has no
     * expires_in key.
     */
    @JsonProperty(EXPIRES_IN)
    public abstract int expiresIn();

    @JsonProperty(ACCESS_TOKEN)
    public abstract String accessToken();

    @JsonProperty(SCOPE)
    public abstract String scope();

    public static Builder builder() {
        return new AutoValue_TokenResponse.Builder();
    }

    /**
     * Without ignoreUnknown, any extra field in the reply would make deserialization fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(TOKEN_TYPE)
        public abstract Builder tokenType(String tokenType);

        @JsonProperty(EXPIRES_IN)
        public abstract Builder expiresIn(int expiresIn);

        @JsonProperty(ACCESS_TOKEN)
        public abstract Builder accessToken(String accessToken);

        @JsonProperty(SCOPE)
        public abstract Builder scope(String scope);

        public abstract TokenResponse build();
    }
}
