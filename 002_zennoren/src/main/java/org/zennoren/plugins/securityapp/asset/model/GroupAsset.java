/*
 * A group asset wraps a stored asset whose details are of the group kind and returns those details
 * unchanged as its response. Its Details holds nothing but the type.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

/**
 * A group asset. The type is registered, but AssetService accepts only machine and user assets.
 */
public class GroupAsset implements Asset {
    public static final String TYPE = "group";

    private final Details details;

    @AssistedInject
    public GroupAsset(@Assisted AssetDto assetDto) {
        // The cast throws ClassCastException if the DTO holds details of another kind.
        this.details = (Details) assetDto.details();
    }

    @Override
    public AssetDetails getAssetDetailsResponse() {
        return details;
    }

    public interface Factory extends Asset.Factory {
    }

    @AutoValue
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Details implements AssetDetails {
        @Override
        @JsonProperty(TYPE_FIELD)
        public abstract String type();

        /**
         * Jackson passes no properties to this creator, so the type is always "group" whatever the
         * input says, and other JSON fields are dropped through ignoreUnknown.
         */
        @JsonCreator
        public static Details create() {
            return new AutoValue_GroupAsset_Details(TYPE);
        }
    }
}
