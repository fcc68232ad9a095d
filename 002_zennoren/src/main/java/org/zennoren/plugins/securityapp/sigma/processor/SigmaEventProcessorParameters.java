/*
 * Carries the time range searched by one run of a "sigma-v1" processor; Jackson builds it through
 * create() from the "timerange" field.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.zennoren.events.processor.EventProcessorParameters;

/**
 * One run of a "sigma-v1" processor: the time range its rule query searches.
 */
@AutoValue
public abstract class SigmaEventProcessorParameters implements EventProcessorParameters {
    @Override
    @JsonProperty("type")
    public String type() {
        // Reports the config's type name, so parameters and config share one discriminator.
        return SigmaEventProcessorConfig.TYPE_NAME;
    }

    @JsonProperty("timerange")
    public abstract TimeRange timerange();

    @JsonCreator
    public static SigmaEventProcessorParameters create(@JsonProperty("timerange") TimeRange timerange) {
        return new AutoValue_SigmaEventProcessorParameters(timerange);
    }
}
