/*
 * Concrete delivery configuration type. It passes both components to its superclass, which rejects
 * nulls, and adds getFrequency and getFrequencyConfiguration, which return the same values as the
 * plain accessors.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_DeliveryConfigurationEntity extends $AutoValue_DeliveryConfigurationEntity {

    AutoValue_DeliveryConfigurationEntity(
            ValueReference frequency, ReportFrequencyConfigurationEntity frequencyConfiguration) {
        super(frequency, frequencyConfiguration);
    }

    @JsonIgnore
    public final ValueReference getFrequency() {
        return frequency();
    }

    @JsonIgnore
    public final ReportFrequencyConfigurationEntity getFrequencyConfiguration() {
        return frequencyConfiguration();
    }

}
