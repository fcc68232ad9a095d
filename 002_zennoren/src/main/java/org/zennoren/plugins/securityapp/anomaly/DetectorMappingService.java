/*
 * Translates a stored detector configuration into two other shapes: the OpenSearch detector
 * request body and the definition returned for editing. Intervals are counted in minutes. The
 * category field is normalised differently in each direction: an empty value is dropped when
 * building the detector, while a null one becomes an empty list in the definition.
 */
package org.zennoren.plugins.securityapp.anomaly;

import java.util.List;
import java.util.Map;

import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorPeriod;
import org.zennoren.plugins.securityapp.anomaly.model.OpenSearchQuery;

/**
 * Maps a stored detector configuration to the OpenSearch detector it describes, and back to its
 * editable definition.
 */
public class DetectorMappingService {
    /**
     * Unit string paired with the minute counts; for example, an interval of 10 becomes a period
     * of 10 Minutes.
     */
    static final String INTERVAL_UNIT = "Minutes";

    /** Every feature is enabled and aggregates its field with its operation; all documents are analysed. */
    public AnomalyDetector mapConfigToDetector(DetectorConfig config) {
        // A null feature list yields a detector without features; each feature's aggregation
        // reuses the feature name as its own name.
        final List<AnomalyDetector.Feature> features = config.featureFields() == null ? List.of()
                : config.featureFields().stream()
                .map(field -> AnomalyDetector.Feature.builder()
                        .featureName(field.featureName())
                        .enabled(true)
                        .aggregation(AnomalyDetector.Aggregation.builder()
                                .name(field.featureName())
                                .method(field.operation())
                                .field(field.fieldName())
                                .build())
                        .build())
                .toList();
        // The filter is always match_all, and an empty or null category field is sent as null, so
        // no category is set on the detector.
        return AnomalyDetector.builder()
                .name(config.name())
                .description(config.description())
                .timeField(config.timeField())
                .indices(config.indices())
                .featureAttributes(features)
                .filterQuery(OpenSearchQuery.builder().type("match_all").criteria(Map.of()).build())
                .detectionInterval(DetectorPeriod.of(config.detectorIntervalMinutes(), INTERVAL_UNIT))
                .windowDelay(DetectorPeriod.of(config.windowDelayMinutes(), INTERVAL_UNIT))
                .shingleSize(config.shingleSize())
                .categoryField(config.categoryField() == null || config.categoryField().isEmpty() ? null : config.categoryField())
                .build();
    }

    /**
     * Copies the definition fields together with the linked event definition id and its enabled
     * flag; a null category field is returned as an empty list.
     */
    public static DetectorDefinition mapConfigToDefinition(DetectorConfig config) {
        return DetectorDefinition.builder()
                .name(config.name())
                .title(config.title())
                .description(config.description())
                .timeField(config.timeField())
                .indices(config.indices())
                .featureFields(config.featureFields())
                .categoryField(config.categoryField() == null ? List.of() : config.categoryField())
                .detectorIntervalMinutes(config.detectorIntervalMinutes())
                .windowDelayMinutes(config.windowDelayMinutes())
                .shingleSize(config.shingleSize())
                .eventDefinitionId(config.eventDefinitionId())
                .eventDefinitionEnabled(config.eventDefinitionEnabled())
                .build();
    }
}
