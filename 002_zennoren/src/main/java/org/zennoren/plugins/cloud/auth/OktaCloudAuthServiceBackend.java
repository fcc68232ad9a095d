/*
 * Authenticates a user against Okta and provisions the matching local account.
 * authenticateAndProvision exchanges the incoming token through the inherited authenticate method,
 * then fetches userinfo with the resulting access token and derives the user's names. It then
 * resolves the initial role names to role IDs through the role service before handing everything
 * to the provisioner. A null result from either Okta step ends the attempt with an empty Optional,
 * while a provisioning failure is logged and rethrown as a service-unavailable error. On success
 * the ID token is kept as a session attribute.
 */
package org.zennoren.plugins.cloud.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.google.inject.assistedinject.Assisted;
import com.unboundid.util.Base64;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.zennoren.plugins.security.authservice.backend.OauthAuthServiceBackend;
import org.zennoren.plugins.security.authservice.backend.OauthTokens;
import org.zennoren.plugins.security.authservice.backend.OauthUserinfo;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.AuthServiceToken;
import org.zennoren.security.authservice.AuthenticationDetails;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.security.authservice.UserDetails;
import org.graylog2.database.NotFoundException;
import org.graylog2.security.encryption.EncryptedValueService;
import org.graylog2.shared.security.AuthenticationServiceUnavailableException;
import org.graylog2.users.RoleService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OktaCloudAuthServiceBackend extends OktaAuthServiceBackend implements AuthServiceBackend {
    private static final Logger log = LoggerFactory.getLogger(OktaCloudAuthServiceBackend.class);

    /**
     * The activation migration uses this as the title of the stored backend record.
     */
    public static final String ID = "Okta";

    /**
     * Assisted-injection factory: the DTO is supplied at create time, while the other constructor
     * arguments come from the injector.
     */
    public interface Factory extends AuthServiceBackend.Factory<OktaCloudAuthServiceBackend> {
        @Override
        OktaCloudAuthServiceBackend create(AuthServiceBackendDTO backend);
    }

    protected final RoleService roleService;

    @Inject
    public OktaCloudAuthServiceBackend(OkHttpClient httpClient,
                                       ObjectMapper objectMapper,
                                       RoleService roleService,
                                       EncryptedValueService encryptedValueService,
                                       @Assisted AuthServiceBackendDTO backend) {
        super(httpClient, objectMapper, encryptedValueService, backend);
        this.roleService = roleService;
    }

    @Override
    public Optional<AuthenticationDetails> authenticateAndProvision(AuthServiceToken token, ProvisionerService provisionerService) {
        // A null result means the token did not authenticate, and it is reported as no details
        // rather than as an error.
        final OauthTokens tokens = authenticate(token);

        if (tokens == null) {
            return Optional.empty();
        }
        final OauthUserinfo userinfo = fetchUserinfoFromAuthServer(tokens.accessToken());
        if (userinfo == null) {
            return Optional.empty();
        }

        final OauthAuthServiceBackend.UserNames userNames = assignNames(userinfo);

        // Falls back to an empty set when Okta sends no initial roles, so getRoleIds then assigns
        // only the reader role.
        Set<String> roleIds = getRoleIds(userNames.fullName, userinfo.initialGraylogRoles().orElse(Collections.emptySet()));

        try {
            // The username is the preferred username, or the email when that is absent. The Okta
            // subject is Base64-encoded as the external UID, and the teams from userinfo are
            // passed on as groups.
            final UserDetails userDetails = provisionerService.provision(provisionerService.newDetails(this)
                    .authServiceType(backendType())
                    .authServiceId(backendId())
                    .accountIsEnabled(true)
                    .base64AuthServiceUid(Base64.encode(userinfo.sub()))
                    .username(userinfo.preferredUsername().orElse(userinfo.email()))
                    .fullName(userNames.fullName)
                    .firstName(userNames.firstName)
                    .lastName(userNames.lastName)
                    .email(userinfo.email())
                    .isExternal(false)
                    .defaultRoles(roleIds)
                    .groupsFromAuthN(userinfo.graylogTeams().orElse(ImmutableSet.of()))
                    .build());

            AuthenticationDetails authDetails = AuthenticationDetails.builder()
                    .userDetails(userDetails)
                    .sessionAttributes(Collections.singletonMap("id-token", tokens.idToken()))
                    .build();

            return Optional.of(authDetails);
        } catch (Exception e) {
            log.error("Unable to provision user. Provisioner failed with error:", e);
            throw new AuthenticationServiceUnavailableException(e);
        }
    }

    /**
     * Maps role names to IDs and skips unknown names with a warning. For example, {"Admin",
     * "Typo"}, where only Admin loads, yields just Admin's ID.
     */
    protected Set<String> getRoleIds(String userName, Set<String> initialRoles) {
        final Set<String> roleIds = new HashSet<>();
        for (String roleName : initialRoles) {
            try {
                roleIds.add(roleService.load(roleName).getId());
                log.debug("Added default role <{}> for user <{}>", roleName, userName);
            } catch (NotFoundException e) {
                log.warn("Unknown initial role <{}> set in Okta for provisioning user <{}>. Ignoring role.", roleName, userName);
            }
        }
        // Guarantees at least one role: when nothing resolved, including when the input was empty,
        // the reader role is added.
        if (roleIds.isEmpty()) {
            log.debug("Adding default role <Reader> for user because no valid initial roles configured in Okta");
            roleIds.add(roleService.getReaderRoleObjectId());
        }
        return roleIds;
    }
}
