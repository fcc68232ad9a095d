package org.zennoren.plugins.securityapp.asset.sources.model;

import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceTestResult;

/**
 * A connection to an asset source, built from its stored configuration.
 */
public interface AssetSourceBackend {
    AssetSourceTestResult testConnection();

    interface Factory<T extends AssetSourceBackend> {
        T create(AssetSourceBackendDto sourceBackendDto);
    }
}
