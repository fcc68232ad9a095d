/*
 * A machine asset wraps a stored asset whose details are of the machine kind. getAssetDetails
 * returns them with their concrete type for code that needs the address lists, while
 * getAssetDetailsResponse returns the same object as AssetDetails. Details is the immutable,
 * JSON-mapped value with snake_case property names.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A machine asset, found by its hostnames, IP addresses or MAC addresses.
 */
public class MachineAsset implements Asset {
    public static final String TYPE = "machine";

    private final Details details;

    @AssistedInject
    public MachineAsset(@Assisted AssetDto assetDto) {
        // The cast throws ClassCastException when the DTO's details belong to another asset kind.
        this.details = (Details) assetDto.details();
    }

    public Details getAssetDetails() {
        return details;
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

        @Nullable
        @JsonProperty("owner")
        public abstract String owner();

        @Nullable
        @JsonProperty("hostnames")
        public abstract List<String> hostnames();

        @Nullable
        @JsonProperty("ip_addresses")
        public abstract List<String> ipAddresses();

        @Nullable
        @JsonProperty("mac_addresses")
        public abstract List<String> macAddresses();

        /**
         * Jackson calls this with each named property and passes null for any that are absent; the
         * type is never read from JSON and is always "machine". For example,
         * {"hostnames":["web1"]} yields null owner, ipAddresses and macAddresses.
         */
        @JsonCreator
        public static Details create(@JsonProperty("owner") @Nullable String owner,
                                     @JsonProperty("hostnames") @Nullable List<String> hostnames,
                                     @JsonProperty("ip_addresses") @Nullable List<String> ipAddresses,
                                     @JsonProperty("mac_addresses") @Nullable List<String> macAddresses) {
            return new AutoValue_MachineAsset_Details(TYPE, owner, hostnames, ipAddresses, macAddresses);
        }
    }
}
