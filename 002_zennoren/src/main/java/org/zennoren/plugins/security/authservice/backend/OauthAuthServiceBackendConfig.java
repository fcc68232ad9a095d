/*
 * Settings shared by the OAuth backends, together with the checks that implementing configs
 * delegate to. validate records problems in the given ValidationResult instead of throwing. It
 * checks the two URLs and the client id independently, so all problems are reported in one pass.
 * The client secret and the timeout are not checked.
 */
package org.zennoren.plugins.security.authservice.backend;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;

import org.apache.commons.lang.StringUtils;
import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.security.encryption.EncryptedValue;

/**
 * Settings shared by the OAuth based backends (OIDC, Okta).
 */
public interface OauthAuthServiceBackendConfig {
    String baseUrl();

    String callbackUrl();

    String clientId();

    EncryptedValue clientSecret();

    Duration tokenVerifierConnectTimeout();

    /**
     * Reports an error for a blank or unparseable base/callback URL and a blank client id.
     */
    static void validate(OauthAuthServiceBackendConfig config, ValidationResult result) {
        validateUrl("base_url", config.baseUrl(), result);
        validateUrl("callback_url", config.callbackUrl(), result);
        if (StringUtils.isBlank(config.clientId())) {
            result.addError("client_id", "Client ID cannot be empty.");
        }
    }

    /**
     * A blank URL gets only the empty-URL error. Any other value must parse as a URI that has a
     * host. A bare path such as /callback parses but has no host, so it gets the must-be-absolute
     * error. A string that cannot be parsed at all, such as one containing a space, gets the
     * invalid-URL error.
     */
    private static void validateUrl(String field, String url, ValidationResult result) {
        if (StringUtils.isBlank(url)) {
            result.addError(field, "URL cannot be empty.");
            return;
        }
        try {
            if (new URI(url).getHost() == null) {
                result.addError(field, "URL must be absolute: " + url);
            }
        } catch (URISyntaxException e) {
            result.addError(field, "Invalid URL: " + url);
        }
    }
}
