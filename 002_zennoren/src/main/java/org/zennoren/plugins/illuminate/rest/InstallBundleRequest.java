package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

/** Enables (or disables) the named processing and spotlight packs of a bundle. The sets stay mutable. */
public class InstallBundleRequest {
    @JsonProperty("enabled")
    public boolean enabled;

    @JsonProperty("processing_pack_ids")
    public Set<String> processingPackIds = new HashSet<>();

    @JsonProperty("spotlight_pack_ids")
    public Set<String> spotlightPackIds = new HashSet<>();

    public void setProcessingPackIds(Set<String> ids) {
        this.processingPackIds = ids == null ? new HashSet<>() : new HashSet<>(ids);
    }

    public void setSpotlightPackIds(Set<String> ids) {
        this.spotlightPackIds = ids == null ? new HashSet<>() : new HashSet<>(ids);
    }
}
