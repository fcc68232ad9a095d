/*
 * Pairs the access token and ID token from one token exchange as a single immutable value, built
 * through create.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class OauthTokens {
    public abstract String accessToken();

    public abstract String idToken();

    public static OauthTokens create(String accessToken, String idToken) {
        return new AutoValue_OauthTokens(accessToken, idToken);
    }

}
