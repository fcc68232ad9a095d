/*
 * Carries the user-editable fields of an import configuration, as read from a JSON body. The id,
 * source id and timestamps are not part of it. Jackson builds it through create, and the config's
 * "type" property picks the concrete AssetImportBackendConfig subtype.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Body that creates or updates an import configuration of a source.
 */
@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AssetImportBackendRequest {
    @JsonProperty("title")
    public abstract String title();

    @Nullable
    @JsonProperty("description")
    public abstract String description();

    @Nullable
    @JsonProperty("category")
    public abstract List<String> category();

    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @JsonProperty("config")
    public abstract AssetImportBackendConfig config();

    /**
     * title and config are not nullable. A body missing either one fails in the value class with
     * NullPointerException. category, description and priority may be absent.
     */
    @JsonCreator
    public static AssetImportBackendRequest create(@JsonProperty("title") String title,
                                                   @JsonProperty("description") @Nullable String description,
                                                   @JsonProperty("category") @Nullable List<String> category,
                                                   @JsonProperty("priority") @Nullable Integer priority,
                                                   @JsonProperty("config") AssetImportBackendConfig config) {
        return new AutoValue_AssetImportBackendRequest(title, description, category, priority, config);
    }
}
