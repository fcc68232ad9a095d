/*
 * Immutable pairing of one schedule frequency with its timing settings, used as an element of a
 * delivery's delivery_configuration list.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

/**
 * A report delivery can hold several of these, one per schedule.
 */
@JsonAutoDetect
public abstract class DeliveryConfigurationEntity {
    @JsonProperty("frequency")
    public abstract ValueReference frequency();
    @JsonProperty("frequency_configuration")
    public abstract ReportFrequencyConfigurationEntity frequencyConfiguration();

    /**
     * Jackson builds each list element through this factory; both values are stored as given, with
     * no null check or default.
     */
    @JsonCreator
    public static DeliveryConfigurationEntity create(@JsonProperty("frequency") ValueReference frequency,
                                                     @JsonProperty("frequency_configuration") ReportFrequencyConfigurationEntity frequencyConfiguration) {
        return new AutoValue_DeliveryConfigurationEntity(frequency, frequencyConfiguration);
    }
}
