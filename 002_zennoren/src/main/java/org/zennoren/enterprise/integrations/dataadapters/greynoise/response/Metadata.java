/*
 * Holds the location, network and classification details that describe one looked-up address, as
 * an immutable value read from JSON. Jackson deserializes it through the nested Builder, matching
 * each JSON key to the setter whose @JsonProperty names it, and then calls build(). Every accessor
 * may return null when its key was absent.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonTypeName("Metadata")
@JsonDeserialize(builder = AutoValue_Metadata.Builder.class)
public abstract class Metadata {

    /**
     * Each FIELD_ constant is the JSON key shared by an accessor and its builder setter, so
     * renaming a key means changing only the constant.
     */
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_COUNTRY_CODE = "country_code";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_REGION = "region";
    public static final String FIELD_ORGANIZATION = "organization";
    public static final String FIELD_RDNS = "rdns";
    public static final String FIELD_ASN = "asn";
    public static final String FIELD_TOR = "tor";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_OS = "os";

    public static Builder builder() {
        return new AutoValue_Metadata.Builder().tor(false);
    }

    @Nullable
    @JsonProperty(FIELD_COUNTRY)
    public abstract String country();

    @Nullable
    @JsonProperty(FIELD_COUNTRY_CODE)
    public abstract String countryCode();

    @Nullable
    @JsonProperty(FIELD_CITY)
    public abstract String city();

    @Nullable
    @JsonProperty(FIELD_REGION)
    public abstract String region();

    @Nullable
    @JsonProperty(FIELD_ORGANIZATION)
    public abstract String organization();

    @Nullable
    @JsonProperty(FIELD_RDNS)
    public abstract String rdns();

    @Nullable
    @JsonProperty(FIELD_ASN)
    public abstract String asn();

    /**
     * Boxed, so it can hold null, though the builder setter below accepts only a primitive
     * boolean.
     */
    @Nullable
    @JsonProperty(FIELD_TOR)
    public abstract Boolean tor();

    @Nullable
    @JsonProperty(FIELD_CATEGORY)
    public abstract String category();

    @Nullable
    @JsonProperty(FIELD_OS)
    public abstract String os();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        @JsonProperty(FIELD_COUNTRY)
        public abstract Builder country(String country);

        @JsonProperty(FIELD_COUNTRY_CODE)
        public abstract Builder countryCode(String countryCode);

        @JsonProperty(FIELD_CITY)
        public abstract Builder city(String city);

        @JsonProperty(FIELD_REGION)
        public abstract Builder region(String region);

        @JsonProperty(FIELD_ORGANIZATION)
        public abstract Builder organization(String organization);

        @JsonProperty(FIELD_RDNS)
        public abstract Builder rdns(String rdns);

        @JsonProperty(FIELD_ASN)
        public abstract Builder asn(String asn);

        @JsonProperty(FIELD_TOR)
        public abstract Builder tor(boolean tor);

        @JsonProperty(FIELD_CATEGORY)
        public abstract Builder category(String category);

        @JsonProperty(FIELD_OS)
        public abstract Builder os(String os);

        public abstract Metadata build();

    }
}
