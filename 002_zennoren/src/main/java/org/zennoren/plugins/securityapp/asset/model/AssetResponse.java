/*
 * Immutable REST view of an asset, made through create(). Unlike AssetDto, id, name, dn, category
 * and details are all required here, with only priority and importedFrom allowed to be null.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * An asset as the REST API shows it.
 */
@AutoValue
public abstract class AssetResponse {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    /**
     * Non-null here even though AssetDto allows a null dn, so callers must supply a value when
     * converting.
     */
    @JsonProperty("dn")
    public abstract String dn();

    @JsonProperty("category")
    public abstract List<String> category();

    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @Nullable
    @JsonProperty("imported_from")
    public abstract String importedFrom();

    @JsonProperty("details")
    public abstract AssetDetails details();

    /**
     * The constructor checks id, name, dn, category and details in that order and throws
     * NullPointerException naming the first one that is null.
     */
    public static AssetResponse create(String id, String name, String dn, List<String> category, Integer priority,
                                       String importedFrom, AssetDetails details) {
        return new AutoValue_AssetResponse(id, name, dn, category, priority, importedFrom, details);
    }
}
