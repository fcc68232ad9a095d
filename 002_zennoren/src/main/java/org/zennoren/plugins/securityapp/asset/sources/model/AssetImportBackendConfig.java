package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Settings of an asset import. The "type" property selects the subtype, and the import backend,
 * registered under that name (AssetModule.addAssetImportBackendType).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = AssetImportBackendConfig.TYPE_FIELD, visible = true)
public interface AssetImportBackendConfig {
    String TYPE_FIELD = "type";

    @JsonProperty(TYPE_FIELD)
    String type();
}
