/*
 * Value type pairing a frequency reference with its frequency configuration, serialised under
 * "frequency" and "frequency_configuration". Both components are required. Equality and hashing
 * cover exactly these two, and the concrete subclass only adds getter-style accessors on top.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

abstract class $AutoValue_DeliveryConfigurationEntity extends DeliveryConfigurationEntity {

    private final ValueReference frequency;
    private final ReportFrequencyConfigurationEntity frequencyConfiguration;

    $AutoValue_DeliveryConfigurationEntity(
            ValueReference frequency,
            ReportFrequencyConfigurationEntity frequencyConfiguration) {
        // Nulls are rejected here, which lets equals and hashCode dereference both fields without
        // checks.
        if (frequency == null) {
            throw new NullPointerException("Null frequency");
        }
        this.frequency = frequency;
        if (frequencyConfiguration == null) {
            throw new NullPointerException("Null frequencyConfiguration");
        }
        this.frequencyConfiguration = frequencyConfiguration;
    }

    @JsonProperty("frequency")
    @Override
    public ValueReference frequency() {
        return frequency;
    }

    @JsonProperty("frequency_configuration")
    @Override
    public ReportFrequencyConfigurationEntity frequencyConfiguration() {
        return frequencyConfiguration;
    }

    @Override
    public String toString() {
        return "DeliveryConfigurationEntity{"
                + "frequency=" + frequency + ", "
                + "frequencyConfiguration=" + frequencyConfiguration
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any DeliveryConfigurationEntity and reads the other side through its accessors,
        // so instances of different implementations compare by value.
        if (o instanceof DeliveryConfigurationEntity) {
            DeliveryConfigurationEntity that = (DeliveryConfigurationEntity) o;
            return this.frequency.equals(that.frequency())
                    && this.frequencyConfiguration.equals(that.frequencyConfiguration());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash,
        // wrapping on int overflow, so exchanging the two fields' hashes changes the result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= frequency.hashCode();
        h$ *= 1000003;
        h$ ^= frequencyConfiguration.hashCode();
        return h$;
    }

}
