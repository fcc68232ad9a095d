/*
 * Holds the single semantic version read from a JSON object under the key latest_version. Jackson
 * builds it through the nested Builder: it calls the create() factory, sets the field, then calls
 * build().
 */
package org.zennoren.plugins.illuminate.illuminatehub;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.github.zafarkhaja.semver.Version;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = LatestIlluminateHubVersion.Builder.class)
public abstract class LatestIlluminateHubVersion {
    /**
     * Shared by the getter and the builder setter, so reading and writing JSON use one key.
     */
    private static final String LATEST_VERSION = "latest_version";

    // Can be null
    @Nullable
    @JsonProperty(LATEST_VERSION)
    public abstract Version latestVersion();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LatestIlluminateHubVersion.Builder();
        }

        @JsonProperty(LATEST_VERSION)
        public abstract Builder latestVersion(Version latestVersion);

        public abstract LatestIlluminateHubVersion build();
    }
}
