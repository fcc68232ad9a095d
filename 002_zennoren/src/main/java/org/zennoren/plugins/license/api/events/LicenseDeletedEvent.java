package org.zennoren.plugins.license.api.events;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import org.zennoren.plugins.license.api.License;

/**
 * Posted on the cluster event bus after a license was deleted in the license store.
 */
@AutoValue
public abstract class LicenseDeletedEvent {
    @JsonProperty("license")
    public abstract License license();

    @JsonCreator
    public static LicenseDeletedEvent create(@JsonProperty("license") License license) {
        return new AutoValue_LicenseDeletedEvent(license);
    }
}
