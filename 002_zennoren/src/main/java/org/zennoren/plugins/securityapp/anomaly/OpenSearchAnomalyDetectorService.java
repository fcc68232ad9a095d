/*
 * Keeps stored anomaly detector configurations in step with detectors in OpenSearch and with the
 * event definitions linked to them. Saving a definition only validates and stores the config. The
 * OpenSearch detector is created and started only when a detector is enabled: an existing remote
 * detector with the same name is reused, otherwise a new one is made; it is then started, its
 * event definition is replaced with an enabled one, and the observed status is stored. Disabling
 * stops and deletes the remote detector, removes the event definition and stores "NOT CREATED".
 * Updating an enabled detector runs stop, save, then recreate and start, in that order.
 */
package org.zennoren.plugins.securityapp.anomaly;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinition;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.config.FeatureField;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DeleteDetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorStatusResponse;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorConfigUpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.String.format;

/**
 * Holds no mutable state of its own: the four collaborators are final and injected, and every
 * change goes through the config service, the OpenSearch client or the event definition service.
 */
public class OpenSearchAnomalyDetectorService {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSearchAnomalyDetectorService.class);

    /**
     * Remote side, used to create, start, stop, delete and profile detectors and to look them up
     * by name.
     */
    private final OpenSearchClient openSearchClient;

    /**
     * Store of record for detector configs. The methods here carry forward the configs it returns
     * rather than the configs they were passed.
     */
    private final DetectorConfigService configService;

    private final DetectorMappingService mappingService;

    private final DBEventDefinitionService dbEventDefinitionService;

    @Inject
    public OpenSearchAnomalyDetectorService(DetectorConfigService detectorConfigService,
                                            OpenSearchClient openSearchClient,
                                            DetectorMappingService mappingService,
                                            DBEventDefinitionService dbEventDefinitionService) {
        this.openSearchClient = openSearchClient;
        this.configService = detectorConfigService;
        this.mappingService = mappingService;
        this.dbEventDefinitionService = dbEventDefinitionService;
    }

    /**
     * The four methods from here through getConfigurations delegate straight to the config service
     * and never call OpenSearch.
     */
    public DetectorConfig updateCreatedStatus(DetectorConfig detectorConfig, String openSearchDetectorId) {
        return this.configService.updateCreatedStatus(detectorConfig, openSearchDetectorId);
    }

    public void updateOpenSearchId(DetectorConfig config, String detectorId) {
        this.configService.updateOpenSearchId(config, detectorId);
    }

    public DetectorConfig updateCurrentStatus(DetectorConfig detectorConfig, String currentStatus, String errorMsg) {
        return this.configService.updateCurrentStatus(detectorConfig, currentStatus, errorMsg);
    }

    public List<DetectorConfig> getConfigurations() {
        return configService.getConfigurations();
    }

    /**
     * Missing IDs raise IllegalArgumentException. ensureMutability runs before anything is stopped
     * or removed, so a config it rejects is left untouched.
     */
    public void deleteDetectorById(String detectorId) {
        final DetectorConfig config = this.configService.getConfigurationById(detectorId)
                .orElseThrow(() -> {
                    final String error = format(Locale.ENGLISH,
                            "Could not find a Detector Configuration with ID: '%s'", detectorId);
                    return new IllegalArgumentException(error);
                });
        this.configService.ensureMutability(config);
        deleteDetector(config);
    }

    /**
     * The remote detector is stopped only when the config says it was created and OpenSearch still
     * reports it. Otherwise only the stored config is removed. Stopping first lets the linked
     * event definition be cleaned up while the config still exists.
     */
    public void deleteDetector(DetectorConfig config) {
        if (config.wasCreated() && this.openSearchClient.detectorExists(config.openSearchId())) {
            stopOpenSearchDetector(config);
        }
        this.configService.delete(config);
    }

    /**
     * Same remote cleanup as deleteDetector, but the stored config is removed with forceDelete by
     * ID, and no mutability check is made here.
     */
    public void deleteImmutableDetector(DetectorConfig config) {
        if (config.wasCreated() && this.openSearchClient.detectorExists(config.openSearchId())) {
            stopOpenSearchDetector(config);
        }
        this.configService.forceDelete(config.id());
    }

    /**
     * Validation runs before any lookup, so invalid input changes nothing. Only configs returned
     * by getMutableConfigurationById can be updated.
     */
    public DetectorDefinition updateDetectorDefinition(DetectorDefinition definition, String currentDetectorId) {
        validateDetectorCreateUpdate(definition);
        final DetectorConfig origConfig = this.configService.getMutableConfigurationById(currentDetectorId)
                .orElseThrow(() -> {
                    final String error = format(Locale.ENGLISH,
                            "Could not find a mutable Detector Configuration with ID: '%s'", currentDetectorId);
                    return new IllegalArgumentException(error);
                });
        this.configService.getConfigurationByName(definition.name())
                .ifPresent(config ->
                { if (!Objects.equals(config.id(), origConfig.id())) {
                    final String error = format(Locale.ENGLISH,
                            "Detector with name '%s' already exists. Detector names must be unique",
                            definition.name());
                    throw new IllegalArgumentException(error);
                }});

        // Must stop the supplied current detector before updating
        if (origConfig.enabled()) {
            // The stop runs on a copy with enabled false, so the status that
            // stopOpenSearchDetector stores is written against a disabled config.
            final DetectorConfig disabled = origConfig.toBuilder().enabled(false).build();
            final DetectorConfig updatedConfig = stopOpenSearchDetector(disabled);
            // If the config returned by the stop still reports enabled, the update aborts before
            // the stored definition is touched.
            if (updatedConfig.enabled()) {
                LOG.error("Unable to stop detector '{}'", origConfig.name());
                throw new IllegalStateException("Unable to stop OpenSearch Anomaly Detector. " + origConfig.name());
            }
        }
        // Now we can update the definition
        final DetectorConfig withNewDef = origConfig.withDefinition(definition);
        DetectorConfig updatedConfig = this.configService.updateDetectorDefinition(withNewDef);

        // Recreate and restart the OpenSearch detector with the new definition if it is enabled
        if (updatedConfig.enabled()) {
            // The stop above deleted the remote detector, so a fresh one is mapped from the new
            // definition. createAndStartDetector records its new ID and starts it.
            final AnomalyDetector detector = mappingService.mapConfigToDetector(updatedConfig);
            final DetectorConfig enabled = updatedConfig.toBuilder().enabled(true).build();
            updatedConfig = createAndStartDetector(detector, enabled);
        }
        return DetectorMappingService.mapConfigToDefinition(updatedConfig);
    }

    /**
     * The request's enabled flag overrides the config's. Disabling does more than stop the
     * detector: stopOpenSearchDetector also deletes it from OpenSearch and drops its event
     * definition.
     */
    public DetectorConfig updateDetectorStatus(DetectorConfig detectorConfig, DetectorConfigUpdateRequest request) {
        final DetectorConfig config = detectorConfig.toBuilder().enabled(request.enabled()).build();

        DetectorConfig response;
        if (request.enabled()) {
            response = createIfNeededAndStartDetector(config);
        } else {
            response = stopOpenSearchDetector(config);
        }
        return response;
    }

    /**
     * An unknown ID raises IllegalArgumentException here, while
     * updateDetectorEventDefinitionStatus raises BadRequestException for the same case.
     */
    public DetectorConfig updateDetectorStatus(DetectorConfigUpdateRequest request) {
        // Find the detector
        final DetectorConfig config = this.configService.getConfigurationById(request.id())
                .orElseThrow(() -> {
                    final String error = format(Locale.ENGLISH, "Anomaly Detector '%s' not found.", request.id());
                    return new IllegalArgumentException(error);
                });
        return updateDetectorStatus(config, request);
    }

    /**
     * Toggles only the linked event definition and never the OpenSearch detector. The config's
     * flag is written before the event definition is loaded, so a missing event definition leaves
     * the flag changed and still throws BadRequestException.
     */
    public void updateDetectorEventDefinitionStatus(DetectorConfigUpdateRequest request) {
        final DetectorConfig config = configService.getConfigurationById(request.id())
                .orElseThrow(() -> {
                    final String error = format(Locale.ENGLISH, "Anomaly Detector '%s' not found.", request.id());
                    return new BadRequestException(error);
                });

        if (config.eventDefinitionId() != null) {
            this.configService.setEventDefinitionEnabled(request.id(), request.enabled());
        } else {
            throw new BadRequestException(format(Locale.ENGLISH, "Anomaly detector '%s' does not have an event definition associated with it.", request.id()));
        }

        EventDefinitionDto eventDefinitionDto = dbEventDefinitionService.get(config.eventDefinitionId())
                .orElseThrow(() -> new BadRequestException("Unable to find event definition "));

        // ENABLED or DISABLED follows the request's flag, and the copy is saved back in place of
        // the original.
        eventDefinitionDto = eventDefinitionDto.toBuilder()
                .state(request.enabled() ? EventDefinition.State.ENABLED : EventDefinition.State.DISABLED)
                .build();

        dbEventDefinitionService.save(eventDefinitionDto);
    }

    /**
     * Builds an enable request for this config and follows exactly the same path as an enable
     * request arriving through updateDetectorStatus.
     */
    public DetectorConfig startDetector(DetectorConfig config) {
        final DetectorConfig enabled = config.toBuilder().enabled(true).build();
        final DetectorConfigUpdateRequest request = DetectorConfigUpdateRequest.Builder.builder()
                .enabled(enabled.enabled())
                .id(config.id())
                .build();

        return updateDetectorStatus(enabled, request);
    }

    /**
     * The create step returns the config with the new OpenSearch ID recorded, and the start step
     * needs that ID.
     */
    private DetectorConfig createAndStartDetector(AnomalyDetector detector, DetectorConfig config) {
        final DetectorConfig updatedConfig = createDetector(config, detector);
        return startOpenSearchDetector(updatedConfig);
    }

    /**
     * Only stores the config. No OpenSearch detector exists until the detector is enabled. A name
     * already in use raises IllegalArgumentException.
     */
    public DetectorDefinition createDetectorDefinition(DetectorDefinition definition) {
        validateDetectorCreateUpdate(definition);
        this.configService.getConfigurationByName(definition.name())
                .ifPresent(config -> {
                    final String error = format(Locale.ENGLISH,
                            "Detector with name '%s' already exists. Detector names must be unique", definition.name());
                    throw new IllegalArgumentException(error);
                });

        final DetectorConfig savedConfig = this.configService.saveDetectorConfiguration(definition);
        return DetectorMappingService.mapConfigToDefinition(savedConfig);
    }

    /**
     * Category fields are checked first. Then the interval must be at least 10 minutes, the window
     * delay at least 1 minute, and the shingle size must be from 1 to 60 inclusive, so 60 passes
     * and 61 fails. At least one feature is required, and each feature needs a non-empty name,
     * field and operation.
     */
    private void validateDetectorCreateUpdate(DetectorDefinition definition) throws IllegalArgumentException {

        assertValidCategoryFields(definition.categoryField());

        if (definition.detectorIntervalMinutes() < 10) {
            throw new IllegalArgumentException("The Detector Interval cannot be less than 10 minutes.");
        }

        if (definition.windowDelayMinutes() < 1) {
            throw new IllegalArgumentException("The Window Delay cannot be less than 1 minute.");
        }

        if (definition.shingleSize() < 1 || definition.shingleSize() > 60) {
            throw new IllegalArgumentException("The Shingle Size must be a value between 1 and 60.");
        }

        if (definition.featureFields().isEmpty()) {
            throw new IllegalArgumentException("A Feature is required.");
        }

        for (FeatureField featureField : definition.featureFields()) {
            if (StringUtils.isEmpty(featureField.featureName())) {
                throw new IllegalArgumentException("A Feature Name is required.");
            }
            if (StringUtils.isEmpty(featureField.fieldName())) {
                throw new IllegalArgumentException("A Feature Field is required.");
            }
            if (StringUtils.isEmpty(featureField.operation())) {
                throw new IllegalArgumentException("A Feature Operation is required.");
            }
        }
    }

    /**
     * Every occurrence of a repeated value is joined, so ["host","user","host"] reports
     * "host,host". Because duplicates are checked before blanks, ["",""] joins to "," and fails as
     * a duplicate rather than as blank. An empty list passes both checks.
     */
    private static void assertValidCategoryFields(List<String> categoryFields) {
        final String duplicates = categoryFields.stream().filter(e -> Collections.frequency(categoryFields, e) > 1)
                .collect(Collectors.joining(","));
        if (!duplicates.isEmpty()) {
            throw new IllegalArgumentException("Duplicate Category Fields found: " + duplicates);
        }

        final long blanks = categoryFields.stream().filter(StringUtils::isBlank).count();
        if (blanks > 0) {
            throw new IllegalArgumentException("Blank Category Fields found.");
        }
    }

    /**
     * Maps the stored config to an OpenSearch detector payload and then follows the same path as
     * the recreate step in updateDetectorDefinition.
     */
    public DetectorConfig createDetector(DetectorConfig detectorConfig) {
        final AnomalyDetector detector = this.mappingService.mapConfigToDetector(detectorConfig);
        return createDetector(detectorConfig, detector);
    }

    /**
     * The ID OpenSearch returns is recorded through updateCreatedStatus. A null result from that
     * call raises IllegalStateException after the remote detector has already been created.
     */
    private DetectorConfig createDetector(DetectorConfig detectorConfig, AnomalyDetector detector) {
        final DetectorResponse response = this.openSearchClient.createAnomalyDetector(detector);
        final DetectorConfig updated = this.configService.updateCreatedStatus(detectorConfig, response.id());
        if (updated == null) {
            String error = format(Locale.ENGLISH, "Unable to update configuration status for '%s'", detectorConfig.name());
            throw new IllegalStateException(error);
        }
        return updated;
    }

    private DetectorConfig createIfNeededAndStartDetector(DetectorConfig config) {
        final DetectorConfig latestConfig = getOrCreateDetector(config);
        return startOpenSearchDetector(latestConfig);
    }

    /**
     * A remote detector found by the config's name is adopted by recording its ID, so no second
     * detector with that name is created.
     */
    private DetectorConfig getOrCreateDetector(DetectorConfig config) {
        final Optional<SearchHit> optHit = this.openSearchClient.findDetectorByName(config.name());
        DetectorConfig latestConfig;
        if (optHit.isPresent()) {
            final String detectorId = optHit.get().id();
            latestConfig = this.configService.updateCreatedStatus(config, detectorId);
        } else {
            latestConfig = createDetector(config);
        }
        return latestConfig;
    }

    /**
     * Start is called only when the profile does not report enabled. An error in the start
     * response throws before any event definition work. After starting, any existing event
     * definition is force-deleted, a new enabled one is saved and linked, and the status is read
     * again and stored with an empty error message.
     */
    private DetectorConfig startOpenSearchDetector(DetectorConfig config) {
        final AnomalyDetectorStatus preStartStatus = getCurrentStatus(config.openSearchId());
        if (!preStartStatus.isEnabled()) {
            final DetectorStatusResponse statusResponse = this.openSearchClient.startDetector(config.openSearchId());
            if (statusResponse.error() != null) {
                ApiError.Error error = statusResponse.error();
                throw new IllegalStateException(error.reason());
            }
        }
        // Replace the linked event definition, if any, with an enabled one for the started detector
        if (config.eventDefinitionId() != null && !config.eventDefinitionId().isEmpty()) {
            forceDeleteEventDefinition(config.eventDefinitionId());
        }
        final EventDefinitionDto newEventDefinition = this.dbEventDefinitionService.save(AnomalyEventDefinitionDtoFactory.create(config, EventDefinition.State.ENABLED));

        this.configService.setAndEnableEventDefinitionId(config.id(), newEventDefinition.id(), true);

        // Update status after start
        final AnomalyDetectorStatus currentState = getCurrentStatus(config.openSearchId());
        return this.configService.updateCurrentStatus(config, currentState.name(), "");
    }

    /**
     * The profile is fetched with the flag false. Client failures and IllegalArgumentException
     * both become UNKNOWN, so callers never receive those exceptions from here.
     */
    public AnomalyDetectorStatus getCurrentStatus(String detectorId) {
        try {
            final DetectorProfile profile = this.openSearchClient.getDetectorProfile(detectorId, false);
            return AnomalyDetectorStatus.getByNameOrDefault(profile.state());
        } catch (OpenSearchClientException | IllegalArgumentException ignore) {
            return AnomalyDetectorStatus.UNKNOWN;
        }
    }

    /**
     * When the config has no OpenSearch ID, it is looked up by name. If nothing is found, the
     * config is returned already marked not created, with no stop or delete call.
     */
    private DetectorConfig stopOpenSearchDetector(DetectorConfig config) {
        String detectorId;
        if (config.openSearchId() == null) {
            final DetectorConfig latestConfig = getConfigWithValidOpenSearchIdOrUpdatedWithBadState(config);
            if (latestConfig.openSearchId() == null) {
                return latestConfig;
            }
            detectorId = latestConfig.openSearchId();
        } else {
            detectorId = config.openSearchId();
        }
        stopEnabledDetector(detectorId);
        final DeleteDetectorResponse deleteResponse = this.openSearchClient.deleteDetectorById(detectorId);
        // A not-found delete counts as success, so stopping a detector that is already gone still
        // clears its event definition and status.
        if (deleteResponse.isNotFound() || deleteResponse.isDeleted()) {
            if (config.eventDefinitionId() != null && !config.eventDefinitionId().isEmpty()) {
                forceDeleteEventDefinition(config.eventDefinitionId());

                this.configService.clearEventDefinition(config.id());
            }
        } else {
            LOG.error("Unable to stop detector");
            throw new IllegalStateException("Unable to stop detector");
        }
        // Status is written against the passed config, not the copy that carries the looked-up ID.
        return this.configService.updateCurrentStatus(config, "NOT CREATED", "");
    }

    /**
     * Any failure is swallowed, so callers continue with unlinking or replacing the event
     * definition either way.
     */
    private void forceDeleteEventDefinition(String eventDefinitionId) {
        try {
            dbEventDefinitionService.forceDelete(eventDefinitionId);
        } catch (Exception ignored) {
            // Make a best attempt to delete it
        }
    }

    /**
     * A detector found by name yields an unsaved copy carrying its ID. Otherwise the config is
     * saved as disabled and not created, with status UNKNOWN and error "Sync Error".
     */
    private DetectorConfig getConfigWithValidOpenSearchIdOrUpdatedWithBadState(DetectorConfig config) {
        final Optional<SearchHit> hit = this.openSearchClient.findDetectorByName(config.name());
        if (hit.isPresent()) {
            return config.toBuilder().openSearchId(hit.get().id()).build();
        }
        final DetectorConfig bad = config.toBuilder().enabled(false).wasCreated(false).build();
        return this.configService.updateCurrentStatus(bad, AnomalyDetectorStatus.UNKNOWN.name(), "Sync Error");
    }

    /**
     * Stop is called only when the current status reports enabled. An error is logged and thrown,
     * so stopOpenSearchDetector never reaches its delete call in that case.
     */
    private void stopEnabledDetector(String detectorId) {
        final AnomalyDetectorStatus preStopStatus = getCurrentStatus(detectorId);
        if (preStopStatus.isEnabled()) {
            final DetectorStatusResponse statusResponse = this.openSearchClient.stopDetector(detectorId);
            if (statusResponse.error() != null) {
                ApiError.Error error = statusResponse.error();
                LOG.error("Unable to stop detector. {}", error.reason());
                throw new IllegalStateException(error.reason());
            }
        }
    }
}
