/*
 * A user asset wraps a stored asset whose details are of the user kind. getAssetDetails gives
 * callers the concrete Details with names, ids and addresses, while getAssetDetailsResponse
 * returns the same instance typed as AssetDetails. Details is the immutable, JSON-mapped value
 * with snake_case property names.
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
 * A user asset, found by its usernames, user ids or email addresses.
 */
public class UserAsset implements Asset {
    public static final String TYPE = "user";

    private final Details details;

    @AssistedInject
    public UserAsset(@Assisted AssetDto assetDto) {
        // Casting fails with ClassCastException when the DTO's details are not user details.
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
        @JsonProperty("first_name")
        public abstract String firstName();

        @Nullable
        @JsonProperty("last_name")
        public abstract String lastName();

        @Nullable
        @JsonProperty("user_ids")
        public abstract List<String> userIds();

        @Nullable
        @JsonProperty("usernames")
        public abstract List<String> usernames();

        @Nullable
        @JsonProperty("email_addresses")
        public abstract List<String> emailAddresses();

        /**
         * Jackson fills each parameter from its snake_case property and passes null for any
         * missing one; the type is not taken from JSON and is always "user". For example,
         * {"first_name":"Ann","usernames":["ann"]} leaves lastName, userIds and emailAddresses
         * null.
         */
        @JsonCreator
        public static Details create(@JsonProperty("first_name") @Nullable String firstName,
                                     @JsonProperty("last_name") @Nullable String lastName,
                                     @JsonProperty("user_ids") @Nullable List<String> userIds,
                                     @JsonProperty("usernames") @Nullable List<String> usernames,
                                     @JsonProperty("email_addresses") @Nullable List<String> emailAddresses) {
            return new AutoValue_UserAsset_Details(TYPE, firstName, lastName, userIds, usernames, emailAddresses);
        }
    }
}
