/*
 * Event value carrying saved assets in their new state, read from and written to JSON under
 * "assets". The single-asset factory wraps it in a one-element set, and InMemoryAssetService uses
 * these assets to invalidate cache entries for both the new and the previously cached field
 * values.
 */
package org.zennoren.plugins.securityapp.asset.events;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.securityapp.asset.model.AssetDto;

@AutoValue
public abstract class AssetSaved {

    @JsonProperty("assets")
    public abstract Set<AssetDto> assets();

    public static AssetSaved create(AssetDto asset) {
        return create(Collections.singleton(asset));
    }

    @JsonCreator
    public static AssetSaved create(@JsonProperty("assets") Set<AssetDto> asset) {
        return new AutoValue_AssetSaved(asset);
    }

}
