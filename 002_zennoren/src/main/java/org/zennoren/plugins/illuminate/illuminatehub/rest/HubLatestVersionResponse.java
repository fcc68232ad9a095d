/*
 * Abstract JSON shape for a newer-version check, holding a required flag and an optional version;
 * builder() returns an empty builder whose build() needs only isNewVersion.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * NON_ABSENT asks Jackson to leave out null values and empty Optionals, so a reply without a
 * version has no version key.
 */
@JsonAutoDetect
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public abstract class HubLatestVersionResponse {
    @JsonProperty("is_new_version")
    public abstract Boolean isNewVersion();

    @JsonProperty("version")
    public abstract Optional<String> version();

    public static Builder builder() {
        return new AutoValue_HubLatestVersionResponse.Builder();
    }

    public abstract static class Builder {
        public abstract Builder isNewVersion(Boolean isNewVersion);
        public abstract Builder version(String version);

        public abstract HubLatestVersionResponse build();
    }
}
