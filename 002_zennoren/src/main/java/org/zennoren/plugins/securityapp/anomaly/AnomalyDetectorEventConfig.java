package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.events.processor.EventProcessorConfig;

/**
 * Event processor configuration of a detector's event definition: which detector configuration
 * and OpenSearch detector the events come from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record AnomalyDetectorEventConfig(@JsonProperty(TYPE_FIELD) String type,
                                         @JsonProperty("detector_config_id") String detectorConfigId,
                                         @JsonProperty("opensearch_detector_id") String openSearchDetectorId) implements EventProcessorConfig {
    public static final String TYPE_NAME = "anomaly-detector-v1";

    @JsonCreator
    public AnomalyDetectorEventConfig {
        type = TYPE_NAME;
    }
}
