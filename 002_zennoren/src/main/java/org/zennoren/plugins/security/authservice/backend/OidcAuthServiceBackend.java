/*
 * OpenID Connect variant of the OAuth authentication backend, overriding two hooks of
 * OauthAuthServiceBackend. areTokensValid checks the configured claims in the ID token, and
 * processUserDetails attaches group names taken from the userinfo response. Group mapping depends
 * on a team-sync config stored for this backend, which is looked up on every call; its groups
 * claim names which extra claim of OauthUserinfo holds the groups. Every failure in group mapping
 * is logged and the user details are returned unchanged. prepareConfigUpdate resolves the
 * client-secret keep/delete markers of a changed config.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.assistedinject.Assisted;

import io.jsonwebtoken.IncorrectClaimException;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MissingClaimException;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.apache.commons.collections.MapUtils;
import org.zennoren.plugins.security.teams.sync.AuthNTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.DBTeamSyncBackendsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.UserDetails;
import org.graylog2.security.encryption.EncryptedValue;
import org.graylog2.security.encryption.EncryptedValueService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OidcAuthServiceBackend extends OauthAuthServiceBackend implements AuthServiceBackend {
    private static final Logger log = LoggerFactory.getLogger(OidcAuthServiceBackend.class);

    public static final String TYPE_NAME = "oidc";

    /**
     * Assisted-inject factory: Guice supplies the injected constructor arguments and the caller
     * passes only the backend DTO.
     */
    public interface Factory extends AuthServiceBackend.Factory<OidcAuthServiceBackend> {
        @Override
        OidcAuthServiceBackend create(AuthServiceBackendDTO backend);
    }

    private final DBTeamSyncBackendsService dbTeamSyncBackendsService;
    /**
     * Kept here as the lookup key for the team-sync config in processUserDetails.
     */
    private final AuthServiceBackendDTO backend;

    @Inject
    public OidcAuthServiceBackend(OkHttpClient httpClient,
                                  ObjectMapper objectMapper,
                                  EncryptedValueService encryptedValueService,
                                  DBTeamSyncBackendsService dbTeamSyncBackendsService,
                                  @Assisted AuthServiceBackendDTO backend) {
        // The cast requires the DTO to carry an OAuth-compatible config; any other config type
        // throws ClassCastException at construction.
        super(httpClient,
                objectMapper,
                encryptedValueService,
                backend,
                (OauthAuthServiceBackendConfig) backend.config());
        this.dbTeamSyncBackendsService = dbTeamSyncBackendsService;
        this.backend = backend;
    }

    @Override
    public String backendType() {
        return TYPE_NAME;
    }

    /**
     * Returns a copy of userDetails with groupsFromAuthN set from the configured groups claim, or
     * the input unchanged whenever a step cannot yield groups. For example, groups claim "roles"
     * with extra claim roles=["admin","dev","admin"] gives groups {admin, dev}.
     */
    @Override
    protected UserDetails processUserDetails(UserDetails userDetails, final OauthUserinfo userInfo) {
        try {
            final Optional<TeamSyncBackendDTO> dtoOptional = dbTeamSyncBackendsService.getForAuthService(backend);
            if (dtoOptional.isEmpty()) {
                log.debug("Missing team-sync config for auth service backend <{}/{}>", backend.title(), backend.id());
                return userDetails;
            }
            // The cast requires the stored team-sync config to be AuthN-based; any other type
            // throws and ends in the catch below.
            final AuthNTeamSyncBackendConfig config = (AuthNTeamSyncBackendConfig) dtoOptional.get().config();
            // An empty or blank claim name would select nothing, so it is treated as not
            // configured.
            if (config.groupsClaim().isEmpty() || config.groupsClaim().get().isBlank()) {
                log.debug("Missing groups claim property in team-sync config for auth service backend <{}/{}>", backend.title(), backend.id());
                return userDetails;
            }
            final JsonNode groupsNode = userInfo.extraClaims().get(config.groupsClaim().get());
            // A null result means the key was absent from extraClaims.
            if (groupsNode == null || groupsNode.isMissingNode() || !groupsNode.isArray()) {
                // Don't throw any exceptions that lead to a failed login, if we don't find a proper groups claim
                if(groupsNode != null && !groupsNode.isArray()) {
                    // Reached for any non-null value that is not an array, including a
                    // MissingNode. An example is a single string "admin" instead of ["admin"].
                    log.warn("The value of the custom team-sync claim <{}> is not an array",  config.groupsClaim().get());
                } else {
                    log.warn("Custom team-sync claim <{}> is missing in the user info data",  config.groupsClaim().get());
                }
                return userDetails;
            }

            // asText turns each element into a string: the text "dev" stays dev, a number 5
            // becomes "5", and nested objects or arrays become empty strings. Duplicates collapse
            // in the set.
            final Set<String> groups = StreamSupport.stream(groupsNode.spliterator(), false).map(JsonNode::asText).collect(Collectors.toSet());

            return userDetails.toBuilder()
                    .groupsFromAuthN(groups)
                    .build();
        } catch (Exception e) {
            // Any failure here, such as a lookup or cast error, leaves the user details without
            // groups instead of ending the login with an exception.
            log.error("Couldn't process user details", e);
            return userDetails;
        }
    }

    /**
     * Handles the client secret of the new config: it is either unset, re-used from the existing config,
     * or taken as provided.
     */
    @Override
    public AuthServiceBackendDTO prepareConfigUpdate(AuthServiceBackendDTO existingBackend, AuthServiceBackendDTO newBackend) {
        // Both casts require the old and new backends to hold OIDC configs. When the secret
        // carries neither marker, the new DTO is returned untouched.
        final OidcAuthServiceBackendConfig newConfig = (OidcAuthServiceBackendConfig) newBackend.config();
        if (newConfig.clientSecret().isDeleteValue()) {
            return newBackend.toBuilder().config(newConfig.toBuilder()
                    .clientSecret(EncryptedValue.createUnset())
                    .build()).build();
        } else if (newConfig.clientSecret().isKeepValue()) {
            final OidcAuthServiceBackendConfig existingConfig = (OidcAuthServiceBackendConfig) existingBackend.config();
            return newBackend.toBuilder().config(newConfig.toBuilder()
                    .clientSecret(existingConfig.clientSecret())
                    .build()).build();
        }

        return newBackend;
    }

    @Override
    @VisibleForTesting
    public boolean areTokensValid(OauthTokens tokens) {
        // The cast requires this backend to have been built with an OIDC config.
        return validateClaims(tokens.idToken(), ((OidcAuthServiceBackendConfig) config).claims());
    }

    /**
     * Verifies the given claims (name-value pairs) using the header/claims part of the ID token.
     * The signature is not checked.
     *
     * @param idToken the ID token containing the claims to validate
     * @param requiredClaims the name-value pairs of claims to validate
     * @return true if no claims are required or all required claims are present with the expected values
     */
    private boolean validateClaims(final String idToken, final Map<String, Object> requiredClaims) {
        // MapUtils.isEmpty covers both a null map and an empty one.
        if (MapUtils.isEmpty(requiredClaims)) {
            // No required claims configured
            return true;
        }
        // Keep the trailing '.' so the token is parsed as an unsigned JWT
        final String withoutSignature = idToken.substring(0, idToken.lastIndexOf('.') + 1);
        // The cut above turns "h.p.s" into "h.p." (lastIndexOf is 3, end index 4), and turns a
        // token with no dot into an empty string.
        final JwtParser parser = Jwts.parser();
        // require registers each name-value pair as an expected claim, which is checked when parse
        // runs.
        requiredClaims.forEach(parser::require);
        try {
            // Only missing or mismatched claims are turned into false. Any other exception from
            // parse, such as one from a malformed or empty token, propagates to the caller.
            parser.parse(withoutSignature);
            log.debug("Successfully validated claims: {}", requiredClaims);
            return true;
        } catch (MissingClaimException | IncorrectClaimException e) {
            log.warn("Invalid token: {}", e.getMessage());
            return false;
        }
    }
}
