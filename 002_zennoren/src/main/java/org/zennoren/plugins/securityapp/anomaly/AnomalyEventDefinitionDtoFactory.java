/*
 * Static factory that turns a detector configuration into an event definition whose processor
 * config points back at that configuration and its OpenSearch detector.
 */
package org.zennoren.plugins.securityapp.anomaly;

import org.zennoren.events.processor.EventDefinition;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;

/**
 * Builds the event definition that stands for a running detector's anomalies.
 */
public final class AnomalyEventDefinitionDtoFactory {
    private AnomalyEventDefinitionDtoFactory() {
    }

    /**
     * Example: a config titled Logins yields the title "Anomaly Detector: Logins"; priority is
     * fixed at 2, alerting is off and the given state is used as is.
     */
    public static EventDefinitionDto create(DetectorConfig config, EventDefinition.State state) {
        return EventDefinitionDto.builder()
                .title("Anomaly Detector: " + config.title())
                .description(config.description())
                .priority(2)
                .alert(false)
                .config(new AnomalyDetectorEventConfig(AnomalyDetectorEventConfig.TYPE_NAME, config.id(), config.openSearchId()))
                .state(state)
                .build();
    }
}
