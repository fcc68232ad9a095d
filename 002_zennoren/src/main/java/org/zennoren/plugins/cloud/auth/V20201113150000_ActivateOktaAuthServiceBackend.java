/*
 * Migration that makes a single Okta authentication backend, built from AuthConfiguration, the
 * cluster's active backend. upgrade looks for a stored backend whose config type is "okta" and
 * rebuilds it, or builds a new one, with the configured URLs, client credentials and timeout. It
 * instantiates the result through the matching factory as a validity check, saves it, and writes
 * the saved ID as the global active backend. It then creates an Okta team-sync backend tied to
 * that ID, but only if no Okta one exists yet.
 */
package org.zennoren.plugins.cloud.auth;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.plugins.security.teams.sync.AuthNTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.DBTeamSyncBackendsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.GlobalAuthServiceConfig;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.security.encryption.EncryptedValueService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V20201113150000_ActivateOktaAuthServiceBackend extends Migration {
    private static final Logger log = LoggerFactory.getLogger(V20201113150000_ActivateOktaAuthServiceBackend.class);
    private final ClusterConfigService clusterConfigService;
    private final DBAuthServiceBackendService backendDbService;
    private final DBTeamSyncBackendsService teamSyncBackendsService;
    private final AuthConfiguration authConfiguration;
    private final EncryptedValueService encryptedValueService;
    /**
     * Keyed by backend config type; upgrade looks up the "okta" entry and builds an instance only
     * to check the config, then discards it.
     */
    private final Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>> backendFactories;

    @Inject
    public V20201113150000_ActivateOktaAuthServiceBackend(
            ClusterConfigService clusterConfigService,
            DBAuthServiceBackendService backendDbService,
            DBTeamSyncBackendsService teamSyncBackendsService,
            AuthConfiguration authConfiguration,
            EncryptedValueService encryptedValueService,
            Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>> backendFactories) {
        this.clusterConfigService = clusterConfigService;
        this.backendDbService = backendDbService;
        this.teamSyncBackendsService = teamSyncBackendsService;
        this.authConfiguration = authConfiguration;
        this.encryptedValueService = encryptedValueService;
        this.backendFactories = backendFactories;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2020-11-13T15:00:00Z");
    }

    @Override
    /*
     * Create or update existing Okta auth service backend configuration and activate the backend.
     */
    public void upgrade() {
        log.debug("Activating Okta authentication service backend.");

        // Only the first backend with type "okta" is reused; any other stored backends are left
        // untouched.
        final Optional<AuthServiceBackendDTO> optionalBackend = backendDbService.streamAll()
                .filter(backend -> backend.config().type().equals("okta"))
                .findFirst();

        // Starting from the existing DTO's builder keeps its ID and its other fields. A config
        // that is not an OktaAuthServiceBackendConfig is replaced by a fresh one, and in both
        // cases the configured fields are overwritten.
        final AuthServiceBackendDTO newBackend = optionalBackend.map(backend -> {
            final OktaAuthServiceBackendConfig.Builder configBuilder = backend.config() instanceof OktaAuthServiceBackendConfig
                    ? ((OktaAuthServiceBackendConfig) backend.config()).toBuilder()
                    : OktaAuthServiceBackendConfig.builder();
            return buildBackend(backend.toBuilder(), configBuilder);
        }).orElseGet(() -> buildBackend(AuthServiceBackendDTO.builder(), OktaAuthServiceBackendConfig.builder()));

        // instantiate the backend to make sure the config is valid.
        backendFactories.get(newBackend.config().type()).create(newBackend);

        // Saved before activation so that the returned record's ID can be written as the global
        // config and linked from team sync.
        final AuthServiceBackendDTO savedBackend = backendDbService.save(newBackend);

        clusterConfigService.write(GlobalAuthServiceConfig.Data.create(savedBackend.id()));

        log.debug("Done activating Okta authentication service backend.");

        // Team sync is created only when no okta-type entry exists. An existing entry keeps
        // whatever backend ID it already has, even if the auth backend was just created anew.
        final Optional<TeamSyncBackendDTO> syncBackendDTO = teamSyncBackendsService.streamAll()
                .filter(teamSyncBackendDTO -> teamSyncBackendDTO.config().type().equals("okta"))
                .findFirst();
        if (!syncBackendDTO.isPresent()) {
            final TeamSyncBackendDTO newSyncBackendDTO = TeamSyncBackendDTO.builder()
                    .authServiceBackendId(savedBackend.id())
                    .config(AuthNTeamSyncBackendConfig.builder("okta").build())
                    .build();
            teamSyncBackendsService.save(newSyncBackendDTO);
        }
    }

    /**
     * Fills the config from AuthConfiguration on every call, replacing earlier values. For
     * example, an org URL of <org> gives the base URL <org>/oauth2/default. The client secret is
     * encrypted before storage, and the timeout is converted through milliseconds into a Duration.
     */
    private AuthServiceBackendDTO buildBackend(AuthServiceBackendDTO.Builder backendBuilder, OktaAuthServiceBackendConfig.Builder configBuilder) {
        final OktaAuthServiceBackendConfig config = configBuilder
                .oktaBaseUrl(authConfiguration.getOktaOrgUrl() + "/oauth2/default")
                .callbackUrl(authConfiguration.getCallbackUrl().toString())
                .clientId(authConfiguration.getClientId())
                .clientSecret(encryptedValueService.encrypt(authConfiguration.getClientSecret()))
                .tokenVerifierConnectTimeout(Duration.ofMillis(authConfiguration.getTokenVerifierConnectionTimeout().toMilliseconds()))
                .build();

        // Title and description are fixed, so every activation labels the backend the same way,
        // whether it is new or reused.
        return backendBuilder
                .title(OktaCloudAuthServiceBackend.ID)
                .description("Auto-provided Okta backend for Cloud")
                .config(config)
                .build();
    }
}
