/*
 * Defines a delivery entry as a frequency type plus its configuration, deserialized from JSON
 * through create, and turns the pair into a cron string.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class DeliveryConfiguration {

    @JsonProperty(value = "frequency")
    public abstract FrequencyTypes frequency();

    @JsonProperty(value = "frequency_configuration")
    public abstract ReportFrequencyConfiguration frequencyConfiguration();

    /**
     * Jackson calls this with the two named properties. A property missing from the JSON arrives
     * as null, and the constructor then throws.
     */
    @JsonCreator
    public static DeliveryConfiguration create(@JsonProperty(value = "frequency") FrequencyTypes frequencyTypes,
                                               @JsonProperty(value = "frequency_configuration") ReportFrequencyConfiguration frequencyConfiguration) {
        return new AutoValue_DeliveryConfiguration(frequencyTypes, frequencyConfiguration);
    }

    /**
     * JsonIgnore keeps this out of JSON, so the cron string is computed on each call and never
     * stored or read back.
     */
    @JsonIgnore
    public String getCronExpression() {
        return frequency().toCron(frequencyConfiguration()).asString();
    }
}
