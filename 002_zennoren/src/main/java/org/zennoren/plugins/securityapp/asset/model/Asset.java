package org.zennoren.plugins.securityapp.asset.model;

/**
 * An asset of one registered type, built from its stored DTO by that type's factory.
 */
public interface Asset {
    /** The details as shown in API responses. */
    AssetDetails getAssetDetailsResponse();

    interface Factory {
        Asset create(AssetDto assetDto);
    }
}
