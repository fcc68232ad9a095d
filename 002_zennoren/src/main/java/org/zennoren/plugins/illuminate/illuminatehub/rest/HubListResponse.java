/*
 * Abstract JSON shape for a list of bundles with a total; the builder from builder() already has
 * total set, so setting bundles is enough for build() to succeed.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonAutoDetect
public abstract class HubListResponse
{
    @JsonProperty("bundles")
    public abstract List<HubBundleResponse> bundles();

    @JsonProperty("total")
    public abstract int total();

    /**
     * The preset 0 is not derived from the list, so a caller who wants total to match the bundles
     * must set it explicitly.
     */
    public static Builder builder() {
        return new AutoValue_HubListResponse.Builder()
            .total(0);
    }

    public abstract static class Builder
    {
        public abstract Builder bundles(List<HubBundleResponse> bundles);

        public abstract Builder total(int total);

        public abstract HubListResponse build();
    }
}
