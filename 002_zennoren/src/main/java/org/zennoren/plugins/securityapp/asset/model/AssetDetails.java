package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Type-specific part of an asset. The "type" property selects the subtype registered under that
 * name (AssetModule.addAssetType).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = AssetDetails.TYPE_FIELD, visible = true)
public interface AssetDetails {
    String TYPE_FIELD = "type";

    @JsonProperty(TYPE_FIELD)
    String type();
}
