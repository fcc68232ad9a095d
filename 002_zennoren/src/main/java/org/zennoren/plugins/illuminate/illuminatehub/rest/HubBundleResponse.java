/*
 * Abstract JSON shape of one hub bundle that maps each accessor to a snake_case property, while
 * AutoValue_HubBundleResponse supplies the fields, equality and presence checks. Callers start
 * from builder(), set the remaining properties and call build().
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonAutoDetect
public abstract class HubBundleResponse
{
    @JsonProperty("version")
    public abstract String version();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("published_date")
    public abstract DateTime publishedDate();

    /**
     * The type is a boxed Long, but the builder refuses null, so a built instance never returns
     * null here.
     */
    @JsonProperty("size_bytes")
    public abstract Long sizeBytes();

    @JsonProperty("installed")
    public abstract boolean installed();

    @JsonProperty("prerelease")
    public abstract boolean prerelease();

    @JsonProperty("is_compatible")
    public abstract boolean isCompatible();

    @JsonProperty("minimum_graylog_version")
    public abstract String minimumGraylogVersion();

    /**
     * Presets installed and prerelease to false. The caller must still supply version, title,
     * publishedDate, sizeBytes, isCompatible and minimumGraylogVersion, or build() throws
     * IllegalStateException.
     */
    public static Builder builder() {
        return new AutoValue_HubBundleResponse.Builder()
            .installed(false)
            .prerelease(false);
    }

    public abstract static class Builder {
        public abstract Builder version(String version);

        public abstract Builder title(String title);

        public abstract Builder publishedDate(DateTime publishedDate);

        public abstract Builder sizeBytes(Long sizeBytes);

        public abstract Builder installed(boolean installed);

        public abstract Builder prerelease(boolean prerelease);

        public abstract Builder isCompatible(boolean isCompatible);

        public abstract Builder minimumGraylogVersion(String minimumGraylogVersion);

        public abstract HubBundleResponse build();
    }
}
