package org.zennoren.plugins.securityapp.asset.sources.model;

import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResult;

/**
 * Reads assets from an asset source. importAssets saves them; test only returns what would be
 * imported.
 */
public interface AssetImportBackend {
    AssetImportResult importAssets();

    AssetImportResult test();

    interface Factory<T extends AssetImportBackend> {
        T create(AssetImportBackendDto importBackendDto, AssetSourceBackendDto sourceBackendDto);
    }
}
