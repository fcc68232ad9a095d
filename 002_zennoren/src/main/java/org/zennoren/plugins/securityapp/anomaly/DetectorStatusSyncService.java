/*
 * Reconciles stored detector configurations with the anomaly detectors that exist in OpenSearch.
 * syncDetectorConfigStatus keeps configs that were created or whose name matches a detector found
 * in the detector index. For each, it fetches the OpenSearch profile and writes the profile state,
 * error and enabled flag back through detectorService when they differ. A config with a blank
 * OpenSearch ID, or whose profile lookup ends in IllegalStateException, is reset to UNKNOWN and
 * disabled, then relinked to a detector of the same name or recreated. It is restarted if it was
 * enabled before.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.google.common.annotations.VisibleForTesting;
import com.mongodb.MongoException;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;
import org.graylog2.indexer.indices.Indices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DetectorStatusSyncService {

    private static final Logger LOG = LoggerFactory.getLogger(DetectorStatusSyncService.class);
    /**
     * The name query runs only when this index exists and the plugin is installed. Otherwise the
     * name set stays empty, so only configs with wasCreated pass the filter below.
     */
    private static final String ANOMALY_DETECTOR_INDEX = ".opendistro-anomaly-detectors";

    private final OpenSearchClient openSearchClient;
    private final OpenSearchAnomalyDetectorService detectorService;
    private final Indices indices;

    @Inject
    public DetectorStatusSyncService(OpenSearchClient openSearchClient, OpenSearchAnomalyDetectorService detectorService, Indices indices) {
        this.openSearchClient = openSearchClient;
        this.detectorService = detectorService;
        this.indices = indices;
    }

    /**
     * Catches RuntimeException so that a failure in the plugin check, the name query or loading
     * configs is logged rather than thrown to the caller.
     */
    public void syncDetectorConfigStatus() {
        try {
            final boolean anomalyPluginInstalled = openSearchClient.anomalyPluginInstalled();
            final Set<String> openSearchDetectorNames = new HashSet<>();

            if (anomalyPluginInstalled && indices.exists(ANOMALY_DETECTOR_INDEX)) {
                List<AnomalyDetector> openSearchDetectors = openSearchClient.queryDetectors("name", "*").stream()
                        .map(SearchHit::source)
                        .collect(Collectors.toList());

                openSearchDetectorNames.addAll(openSearchDetectors.stream()
                        .map(AnomalyDetector::name)
                        .collect(Collectors.toSet()));
            }

            // For example, a config "a" with wasCreated false is kept when a detector named "a"
            // exists. A config "b" with wasCreated false and no such detector is dropped.
            final List<DetectorConfig> configs = detectorService.getConfigurations().stream()
                    .filter(dc -> dc.wasCreated() || openSearchDetectorNames.contains(dc.name()))
                    .collect(Collectors.toList());

            // Returning here means no plugin error is logged when there is nothing to sync.
            if (configs.isEmpty()) {
                return;
            }

            // Without the plugin, configs that pass the filter cannot be checked, so the error is
            // logged instead.
            if (anomalyPluginInstalled) {
                syncDetectorsStateIfNeeded(configs);
            } else {
                LOG.error("OpenSearch anomaly detection plugin is not installed. Unable to sync detector status");
            }
        } catch (RuntimeException re) {
            LOG.error(re.getMessage(), re);
        }
    }

    /**
     * Each config has its own try block, so an exception while syncing or recovering one config
     * does not skip the later ones.
     */
    private void syncDetectorsStateIfNeeded(List<DetectorConfig> configs) {
        for (DetectorConfig config : configs) {
            try {
                // A blank ID cannot be used for a profile lookup, so the config goes straight to
                // recovery by name.
                if (StringUtils.isBlank(config.openSearchId())) {
                    LOG.error("Anomaly detector '{}' does not have an OpenSearch Detector ID.  Will attempt to recover", config.name());
                    recoverFromBadState(config);
                } else {
                    syncDetectorsStateIfNeeded(config);
                }
            } catch (RuntimeException re) {
                LOG.error(re.getMessage(), re);
            }
        }
    }

    /**
     * A null profile means getDetectorProfileByName already relinked and synced the config.
     * IllegalStateException from the lookup starts recovery. An OpenSearchClientException, such as
     * the one rethrown after a failed relinked lookup, is only logged.
     */
    private void syncDetectorsStateIfNeeded(DetectorConfig config) {
        try {
            final DetectorProfile profile = getDetectorProfile(config);
            if (profile != null) {
                syncStatusIfNeeded(config, profile);
            }
        } catch (MongoException e) {
            LOG.error("Error Updating Detector Config Status[{}:{}]. {}", config.id(), config.name(), e.getMessage(), e);
        } catch (IllegalStateException ise) {
            recoverFromBadState(config);
        } catch (OpenSearchClientException oce) {
            LOG.error("Error Synchronizing '{}'. {}", config.name(), oce.getErrorMessage());
        }
    }

    /**
     * The stored config is reset first, then relinked or recreated from the reset copy. If the
     * second step fails, the config stays disabled with status UNKNOWN and the message "Sync
     * Error".
     */
    private void recoverFromBadState(DetectorConfig origConfig) {
        try {
            LOG.info("Detector '{}' is in a bad state, attempting to recover.", origConfig.name());
            final DetectorConfig updated = updateToBadState(origConfig, "Sync Error");
            recreateCorruptedDetector(origConfig, updated);
        } catch (OpenSearchClientException oce) {
            final String error = oce.getErrorMessage();
            LOG.error("OpenSearch error while attempting to recover Detector '{}' corrupted state. {}", origConfig.name(), error);
        } catch (IllegalStateException ise) {
            LOG.error(ise.getMessage(), ise);
        } catch (MongoException me) {
            LOG.error("Error updating detector status. {}", me.getMessage(), me);
        }
    }

    /**
     * Clearing the ID, enabled and wasCreated makes the stored record say that no detector is
     * linked. The config returned by detectorService is used for the next step.
     */
    private DetectorConfig updateToBadState(DetectorConfig origConfig, String badStateMsg) {
        final DetectorConfig badState = origConfig.toBuilder()
                .openSearchId(null)
                .enabled(false)
                .wasCreated(false)
                .build();
        return detectorService.updateCurrentStatus(badState, AnomalyDetectorStatus.UNKNOWN.name(), badStateMsg);
    }

    /**
     * An existing detector with the same name is adopted rather than duplicated. Its ID and
     * current status are copied into the config, and enabled follows that status.
     */
    private void recreateCorruptedDetector(DetectorConfig origConfig, DetectorConfig updatedConfig) {
        final Optional<SearchHit> optSearch = openSearchClient.findDetectorByName(origConfig.name());
        final DetectorConfig created;
        if (optSearch.isPresent()) {
            LOG.info("Anomaly Detector '{}' already exists.  Updating configuration", origConfig.name());
            final SearchHit searchHit = optSearch.get();
            final String detectorId = searchHit.id();
            final AnomalyDetectorStatus status = detectorService.getCurrentStatus(detectorId);
            final DetectorConfig withCurrentStatus = updatedConfig.toBuilder().wasCreated(true).openSearchId(detectorId)
                    .enabled(status.isEnabled())
                    .currentStatus(status.name())
                    .build();
            // The created flag and ID are stored first, then the status with an empty error. The
            // config returned by the second call is the one that may be started below.
            detectorService.updateCreatedStatus(updatedConfig, detectorId);
            created = detectorService.updateCurrentStatus(withCurrentStatus, status.name(), "");
        } else {
            created = detectorService.createDetector(updatedConfig);
            LOG.info("Re-created Anomaly Detector '{}'", created.name());
        }

        // origConfig is checked because updatedConfig always has enabled false after the reset.
        if (origConfig.enabled()) {
            final DetectorConfig enabled = detectorService.startDetector(created);
            LOG.info("Enabled Anomaly Detector '{}'.  Recovered from corrupted state", enabled.name());
        } else {
            LOG.info("Anomaly Detector '{}' has been created.  Recovered from corrupted state", created.name());
        }
    }

    /**
     * Only a client error that carries an ApiError falls back to a lookup by name. Without one,
     * the IllegalStateException sends the caller into recovery.
     */
    private DetectorProfile getDetectorProfile(DetectorConfig config) {
        DetectorProfile profile;
        try {
            profile = openSearchClient.getDetectorProfile(config.openSearchId(), true);
        } catch (OpenSearchClientException oce) {
            final Optional<ApiError> optError = oce.getApiError();
            if (!optError.isPresent()) {
                final String msg = String.format(Locale.ENGLISH, "Error getting detector profile for '%s'", config.openSearchId());
                throw new IllegalStateException(msg);
            }

            profile = getDetectorProfileByName(config, optError.get());
        }

        return profile;
    }

    private DetectorProfile getDetectorProfileByName(DetectorConfig config, ApiError apiError) {
        // A missing status becomes -1, which matches neither code. For example, 404 leads to a
        // name search, while 500 or a missing status throws "Unable to find detector".
        final int status = apiError.status() == null ? -1 : apiError.status();
        if (status == 400 || status == 404) {
            final Optional<SearchHit> optHit = openSearchClient.findDetectorByName(config.name());
            if (optHit.isPresent()) {
                final SearchHit hit = optHit.get();
                // The new ID is saved, and the status is synced here against a copy of the config
                // that holds it, so the old ID is not written back. Null tells the caller that the
                // status is already synced.
                detectorService.updateOpenSearchId(config, hit.id());
                final DetectorConfig relinked = config.toBuilder().openSearchId(hit.id()).build();
                final DetectorProfile profile = getDetectorProfile(relinked, hit.id());
                syncStatusIfNeeded(relinked, profile);
                return null;
            } else {
                // With no detector found by ID or by name, the thrown IllegalStateException makes
                // the caller recreate the detector through recoverFromBadState.
                final String error = String.format(Locale.ENGLISH,
                        "Detector Configuration [%s] is invalid.  No OpenSearch Detector exists with ID '%s' or name '%s'", config.id(), config.openSearchId(), config.name());
                throw new IllegalStateException(error);
            }
        } else {
            final String msg = String.format(Locale.ENGLISH, "Unable to find detector '%s'", config.openSearchId());
            throw new IllegalStateException(msg);
        }
    }

    /**
     * If the profile for the relinked ID cannot be read, the config is stored as disabled with
     * status DISABLED and the OpenSearch error message, then the exception is rethrown for the
     * caller to log.
     */
    private DetectorProfile getDetectorProfile(DetectorConfig config, String detectorId) {
        try {
            return openSearchClient.getDetectorProfile(detectorId, true);
        } catch (OpenSearchClientException oce) {
            final DetectorConfig bad = config.toBuilder().enabled(false).currentStatus(AnomalyDetectorStatus.DISABLED.name()).build();
            detectorService.updateCurrentStatus(bad, AnomalyDetectorStatus.DISABLED.name(), oce.getErrorMessage());
            throw oce;
        }
    }

    private void syncStatusIfNeeded(DetectorConfig config, DetectorProfile profile) {
        if (isSynchronized(config, profile)) {
            LOG.debug("Status for Anomaly detector '{}' is already synchronized.", config.name());
        } else {
            // The mapped status decides only the enabled flag. The raw profile state is what gets
            // stored as the current status.
            final AnomalyDetectorStatus status = AnomalyDetectorStatus.getByNameOrDefault(profile.state());
            // A null error is stored as an empty string, which isSynchronized treats like a
            // missing config error, so the next run does not update again.
            final String error = profile.error() == null ? "" : profile.error();

            final DetectorConfig toUpdate;
            // A copy is built only when the enabled flag has to change.
            if (status.isEnabled() == config.enabled()) {
                toUpdate = config;
            } else {
                toUpdate = config.toBuilder().enabled(status.isEnabled()).build();
            }

            detectorService.updateCurrentStatus(toUpdate, profile.state(), error);
            LOG.debug("Updated state for Anomaly Detector '{}' from '{}' to '{}'", config.name(), config.currentStatus(), profile.state());
        }
    }

    /**
     * All three checks must hold. Errors count as equal when both are blank, so null against ""
     * matches, while "a" against "b" does not. The stored enabled flag must also agree with what
     * the profile state implies.
     */
    @VisibleForTesting
    static boolean isSynchronized(DetectorConfig config, DetectorProfile profile) {
        return Objects.equals(profile.state(), config.currentStatus()) &&
                (StringUtils.isBlank(config.error()) && StringUtils.isBlank(profile.error()) || Objects.equals(profile.error(), config.error())) &&
                config.enabled() == AnomalyDetectorStatus.isEnabledStatus(profile.state());
    }
}
