/*
 * Event value carrying the IDs of deleted assets, read from and written to JSON under "ids". The
 * single-ID factory wraps its argument in a one-element set, and InMemoryAssetService uses the IDs
 * to drop cached entries.
 */
package org.zennoren.plugins.securityapp.asset.events;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.Set;

@AutoValue
public abstract class AssetDeleted {

    @JsonProperty("ids")
    public abstract Set<String> ids();

    public static AssetDeleted create(String ids) {
        return create(Collections.singleton(ids));
    }

    @JsonCreator
    public static AssetDeleted create(@JsonProperty("ids") Set<String> ids) {
        return new AutoValue_AssetDeleted(ids);
    }
}
