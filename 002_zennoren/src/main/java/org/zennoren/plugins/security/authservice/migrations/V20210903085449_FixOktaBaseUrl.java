/*
 * Rewrites stored Okta authentication backends so that their base URL ends in "/oauth2/default".
 * upgrade reads every document in the auth_service_backends collection and passes the Okta ones to
 * fixOktaBaseUrl, which returns a changed copy or nothing. Each returned copy is saved, and its id
 * is collected. When the loop ends, a MigrationCompleted record holding those ids is written to
 * cluster config. Its presence makes every later run return at once, so it is written only after
 * all saves have been attempted.
 */
package org.zennoren.plugins.security.authservice.migrations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.mongojack.JacksonDBCollection;
import org.mongojack.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fix configuration so existing OktaAuthServiceBackendConfigs have /oauth2/default appended to the base url
 */
public class V20210903085449_FixOktaBaseUrl extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20210903085449_FixOktaBaseUrl.class);
    private static final String DEFAULT_SERVER_PATH = "/oauth2/default";
    /**
     * Keeps everything up to and including the last slash: lastIndexOf('/') on "/oauth2/default"
     * is 7, so substring(0, 8) yields "/oauth2/".
     */
    private static final String DEFAULT_SERVER_PREFIX = DEFAULT_SERVER_PATH.substring(0, DEFAULT_SERVER_PATH.lastIndexOf('/') + 1);

    private final JacksonDBCollection<AuthServiceBackendDTO,ObjectId> dbCollection;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20210903085449_FixOktaBaseUrl(MongoJackObjectMapperProvider objectMapperProvider,
                                          MongoConnection mongoConnection,
                                          ClusterConfigService clusterConfigService) {
        // Wraps the raw Mongo collection with the shared Jackson mapper, so documents come back as
        // AuthServiceBackendDTO with ObjectId keys. It then delegates to the package-private
        // constructor.
        this(JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("auth_service_backends"),
                AuthServiceBackendDTO.class,
                ObjectId.class,
                objectMapperProvider.get()), clusterConfigService);
    }

    /**
     * Takes the collection directly, so tests can pass a prepared collection without a Mongo
     * connection.
     */
    @VisibleForTesting
    V20210903085449_FixOktaBaseUrl(JacksonDBCollection<AuthServiceBackendDTO, ObjectId> dbCollection,
                                   ClusterConfigService clusterConfigService) {
        this.dbCollection = dbCollection;
        this.clusterConfigService = clusterConfigService;

    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2021-09-03T08:54:49Z");
    }

    @Override
    public void upgrade() {
        // Any stored marker means a previous run finished, even one that changed no records.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            LOG.debug("Okta base URLs have already been converted");
            return;
        }
        final ImmutableList.Builder<String> idList = ImmutableList.builder();
        for (AuthServiceBackendDTO oldBackendDTO : this.dbCollection.find()) {
            // The cast to OktaAuthServiceBackendConfig inside fixOktaBaseUrl relies on this type
            // check. The match ignores case, so "Okta" and "OKTA" also qualify.
            if (oldBackendDTO.config().type().equalsIgnoreCase("okta")) {
                Optional<AuthServiceBackendDTO> optionalDTO = fixOktaBaseUrl(oldBackendDTO);
                if (optionalDTO.isPresent()) {
                    // The DTO keeps its original id, so this save replaces the existing document
                    // rather than adding a new one.
                    this.dbCollection.save(optionalDTO.get());
                    idList.add(optionalDTO.get().id());
                }
            }
        }

        // Written even when no record changed. In that case the id list is empty, but the marker
        // still stops later runs.
        this.clusterConfigService.write(MigrationCompleted.create(idList.build()));
    }

    @VisibleForTesting
    public Optional<AuthServiceBackendDTO> fixOktaBaseUrl(AuthServiceBackendDTO oldBackendDTO) {

        OktaAuthServiceBackendConfig oldOktaConfig = (OktaAuthServiceBackendConfig) oldBackendDTO.config();
        // The match is a substring test anywhere in the URL. A base URL that already holds
        // "/oauth2/default", or any other "/oauth2/<name>" server, is left unchanged. This is what
        // makes running the method twice on the same record harmless.
        if (oldOktaConfig.oktaBaseUrl().contains(DEFAULT_SERVER_PREFIX)) {
            // It's already set to something
            LOG.warn("Skipping {} - it already has a custom server component: {}", oldBackendDTO.id(), oldOktaConfig.oktaBaseUrl());
            return Optional.empty();
        }
        // The path is appended to the stored string exactly as it is, with no normalisation. A
        // base URL ending in "okta.com" becomes one ending in "okta.com/oauth2/default".
        OktaAuthServiceBackendConfig newOktaConfig = oldOktaConfig.toBuilder().oktaBaseUrl(oldOktaConfig.oktaBaseUrl() + DEFAULT_SERVER_PATH).build();
        AuthServiceBackendDTO newBackendDto = oldBackendDTO.toBuilder().config(newOktaConfig).build();
        LOG.info("Fixing base URL: <{}> --> <{}>",oldOktaConfig.oktaBaseUrl(), newOktaConfig.oktaBaseUrl());

        return Optional.of(newBackendDto);
    }

    @AutoValue
    public static abstract class MigrationCompleted {
        /**
         * This key names the id list in the cluster config document, both when it is written and
         * when it is read back.
         */
        private static final String AUTHSERVICE_IDS = "authservice_ids";

        @JsonProperty(AUTHSERVICE_IDS)
        public abstract List<String> serviceIds();

        @JsonCreator
        public static MigrationCompleted create(@JsonProperty(AUTHSERVICE_IDS) final List<String> serviceIds) {
            return new AutoValue_V20210903085449_FixOktaBaseUrl_MigrationCompleted(serviceIds);
        }
    }

}
