/*
 * Team-sync backend for Okta groups. It creates an Okta SDK client on each call, from the API
 * token in its own config and the domain taken from the linked Okta authentication service's base
 * URL. syncForUser confirms the user exists in Okta before syncing the full group list and then
 * that user's memberships. test() lists groups for a preview. prepareConfigUpdate resolves the
 * token's keep and delete markers before a new config replaces the old one.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.common.collect.ImmutableMap;
import com.google.inject.assistedinject.Assisted;
import com.okta.sdk.client.Client;
import com.okta.sdk.resource.ResourceException;
import com.okta.sdk.resource.user.User;
import com.unboundid.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.okta.OktaClientFactory;
import org.zennoren.plugins.security.teams.sync.okta.OktaGroup;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestGroupResult;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.ProvisionException;
import org.zennoren.security.authservice.UserDetails;
import org.graylog2.security.encryption.EncryptedValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OktaTeamSyncBackend extends AbstractTeamSyncBackend {
    private static final Logger log = LoggerFactory.getLogger(OktaTeamSyncBackend.class);
    private final OktaClientFactory oktaClientFactory;

    /**
     * Assisted-inject factory: the caller supplies both DTOs, and Guice injects the teams service
     * and the Okta client factory.
     */
    public interface Factory extends TeamSyncBackend.Factory<OktaTeamSyncBackend> {
        @Override
        OktaTeamSyncBackend create(TeamSyncBackendDTO teamSyncBackendDto, AuthServiceBackendDTO authServiceBackendDto);
    }

    @Inject
    public OktaTeamSyncBackend(@Assisted TeamSyncBackendDTO teamSyncBackendDto,
                               @Assisted AuthServiceBackendDTO authServiceBackendDto,
                               TeamsService teamsService,
                               OktaClientFactory oktaClientFactory) {
        super(authServiceBackendDto, teamSyncBackendDto, teamsService);
        this.oktaClientFactory = oktaClientFactory;
    }

    /**
     * The order matters: fetchUser throws before syncGroups runs when the user cannot be found, so
     * no team changes are made in that case. Every exception, including ProvisionException, is
     * rethrown wrapped in a RuntimeException, so callers see the original only as its cause.
     */
    @Override
    public void syncForUser(final UserDetails userDetails) {
        try {
            final User user = fetchUser(userDetails); //Fetch user first to make sure user exists in Okta
            log.debug("Found user for unique ID <{}>: {}", userDetails.base64AuthServiceUid(), user);
            syncGroups(); //If user does not exist, Okta call will throw exception and no yet existing team will be removed

            // The user's own group memberships, wrapped as OktaGroup and gathered into a set, are
            // handed to the parent's per-user sync.
            final Set<OktaGroup> groupsForUser = user.listGroups()
                    .stream()
                    .map(OktaGroup::new)
                    .collect(Collectors.toSet());
            log.debug("Found {} groups", groupsForUser.size());

            syncGroupsForUser(userDetails, groupsForUser);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stored UID is Base64 text. It is decoded and read as UTF-8 to get the Okta user ID. An
     * Okta 404 becomes a ProvisionException; other ResourceExceptions propagate unchanged. Each
     * call builds a new client.
     */
    private User fetchUser(UserDetails userDetails) throws ParseException, ProvisionException {
        try {
            return getOktaApiClient(getOktaApiToken())
                    .getUser(new String(Base64.decode(userDetails.base64AuthServiceUid()), StandardCharsets.UTF_8));
        } catch (ResourceException e) {
            if (e.getStatus() == 404) {
                throw new ProvisionException("Couldn't find user <" + userDetails.base64AuthServiceUid() + "> in Okta");
            } else {
                throw e;
            }
        }
    }

    /**
     * Every group the API token can list, as OktaGroup values. This uses the current config's
     * token, with no stored backend to resolve a "keep" marker.
     */
    @Override
    protected Set<? extends RemoteGroup> fetchRemoteGroups() throws Exception {
        return getOktaApiClient(getOktaApiToken())
                .listGroups()
                .stream()
                .map(OktaGroup::new)
                .collect(Collectors.toSet());
    }

    /**
     * Resolves the token against the stored backend, so a "keep" marker in an edited config still
     * works when testing. The "stats" argument is passed to listGroups as the third parameter. Any
     * exception, including a bad URL or an Okta error, becomes a failure result carrying its
     * message, so this method does not throw.
     */
    @Override
    public TeamSyncBackendTestResult test(@Nullable TeamSyncBackendDTO existingTeamSyncBackendDto, @Nullable AuthServiceBackendDTO existingAuthServiceBackendDto) {
        try {
            final List<TeamSyncBackendTestGroupResult> groupResults = getOktaApiClient(getOktaApiToken(existingTeamSyncBackendDto))
                    .listGroups(null, null, "stats")
                    .stream()
                    .map(OktaGroup::new)
                    .map(OktaGroup::toGroupTestResponse)
                    .collect(Collectors.toList());

            return TeamSyncBackendTestResult.createSuccess(
                    "Found " + groupResults.size() + " group(s)",
                    ImmutableMap.of("groups", groupResults)
            );
        } catch (Exception e) {
            return TeamSyncBackendTestResult.createFailure(
                    "Couldn't test team-sync backend to retrieve groups", Collections.singletonList(e.getMessage())
            );
        }
    }

    /**
     * Three cases. A delete marker stores an unset token. A keep marker copies the token from this
     * backend's current config, which is the stored one. Any other value, meaning a new token, is
     * returned unchanged.
     */
    @Override
    public TeamSyncBackendDTO prepareConfigUpdate(TeamSyncBackendDTO newBackend) {
        OktaTeamSyncBackendConfig newConfig = (OktaTeamSyncBackendConfig) newBackend.config();
        //Value reset to empty triggered, so delete API token from the config
        if (newConfig.oktaApiToken().isDeleteValue()) {
            return newBackend.toBuilder().config(newConfig.toBuilder().oktaApiToken(EncryptedValue.createUnset()).build()).build();
        } else if (newConfig.oktaApiToken().isKeepValue()) { //Keep token value, so take the existing token
            OktaTeamSyncBackendConfig existingConfig = (OktaTeamSyncBackendConfig) teamSyncBackendDto.config();
            return newBackend.toBuilder().config(newConfig.toBuilder().oktaApiToken(existingConfig.oktaApiToken()).build()).build();
        }
        return newBackend;
    }

    private Client getOktaApiClient(EncryptedValue token) throws ProvisionException {
        final String OktaBaseUrl = ((OktaAuthServiceBackendConfig) authServiceBackendDTO.config()).oktaBaseUrl();
        try {
            //Extract Okta domain from configured URL
            URI oktaBaseUri = new URI(OktaBaseUrl);
            URI oktaDomainUri = new URI(oktaBaseUri.getScheme(), null, oktaBaseUri.getHost(), oktaBaseUri.getPort(), null, null, null);
            return oktaClientFactory.createClient(token, oktaDomainUri.toString());
        } catch (URISyntaxException e) {
            throw new ProvisionException("Couldn't extract Okta domain from " + OktaBaseUrl);
        }
    }

    /**
     * With no stored backend, a "keep" marker in the current config is returned as is.
     */
    private EncryptedValue getOktaApiToken(){
        return getOktaApiToken(null);
    }

    /**
     * Returns the current config's token, unless it is marked "keep" and a stored backend is
     * given; in that case the stored token is used.
     */
    private EncryptedValue getOktaApiToken(@Nullable TeamSyncBackendDTO existingTeamSyncBackendDto ) {
        OktaTeamSyncBackendConfig newConfig = (OktaTeamSyncBackendConfig) teamSyncBackendDto.config();
        //Value is set to keep, so fetch existing token from DB
        if (newConfig.oktaApiToken().isKeepValue() && existingTeamSyncBackendDto != null) {
            OktaTeamSyncBackendConfig existingConfig = (OktaTeamSyncBackendConfig) existingTeamSyncBackendDto.config();
            return existingConfig.oktaApiToken();
        }
        return newConfig.oktaApiToken();
    }
}
