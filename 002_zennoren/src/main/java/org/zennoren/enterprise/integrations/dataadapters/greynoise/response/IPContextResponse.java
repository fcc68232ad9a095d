/*
 * Declares the shape of an IP context lookup result: an abstract immutable value whose accessors
 * and builder setters are tied to the JSON keys by shared name constants. Jackson deserializes it
 * by filling the builder class named in @JsonDeserialize, calling the setter for each matching key
 * and then build(), and it serializes by reading the annotated accessors. Code that constructs an
 * instance directly starts from builder(), which first sets the three flag properties.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonTypeName("IPContextResponse")
@JsonDeserialize(builder = AutoValue_IPContextResponse.Builder.class)
public abstract class IPContextResponse {

    /**
     * The accessors and the builder setters both use these constants, so the key read on input and
     * the key written on output can't drift apart.
     */
    public static final String FIELD_IP = "ip";
    public static final String FIELD_SEEN = "seen";
    public static final String FIELD_CLASSIFICATION = "classification";
    public static final String FIELD_FIRST_SEEN = "first_seen";
    public static final String FIELD_LAST_SEEN = "last_seen";
    public static final String FIELD_ACTOR = "actor";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_SPOOFABLE = "spoofable";
    public static final String FIELD_BOT = "bot";
    public static final String FIELD_CVE = "cve";
    public static final String FIELD_VPN = "vpn";
    public static final String FIELD_VPN_SERVICE = "vpn_service";
    public static final String FIELD_METADATA = "metadata";
    public static final String FIELD_RAW_DATA = "raw_data";

    /**
     * Sets spoofable, vpn and bot to false before returning, so an instance built through this
     * method reports false rather than null for any flag the caller leaves unset.
     */
    public static Builder builder() {
        return new AutoValue_IPContextResponse.Builder()
                .spoofable(false)
                .vpn(false)
                .bot(false);
    }

    @JsonProperty(FIELD_IP)
    public abstract String ip();

    @JsonProperty(FIELD_SEEN)
    public abstract boolean seen();

    @JsonProperty(FIELD_CLASSIFICATION)
    @Nullable
    public abstract String classification();

    @JsonProperty(FIELD_FIRST_SEEN)
    @Nullable
    public abstract String firstSeen();

    @JsonProperty(FIELD_LAST_SEEN)
    @Nullable
    public abstract String lastSeen();

    @JsonProperty(FIELD_ACTOR)
    @Nullable
    public abstract String actor();

    @JsonProperty(FIELD_TAGS)
    @Nullable
    public abstract List<String> tags();

    /**
     * The accessor returns a nullable Boolean, while the matching setter takes a primitive
     * boolean, so callers reading these flags must handle null.
     */
    @JsonProperty(FIELD_SPOOFABLE)
    @Nullable
    public abstract Boolean spoofable();

    @JsonProperty(FIELD_BOT)
    @Nullable
    public abstract Boolean bot();

    @JsonProperty(FIELD_CVE)
    @Nullable
    public abstract List<String> cve();

    @JsonProperty(FIELD_VPN)
    @Nullable
    public abstract Boolean vpn();

    @JsonProperty(FIELD_VPN_SERVICE)
    @Nullable
    public abstract String vpnService();

    @JsonProperty(FIELD_METADATA)
    @Nullable
    public abstract Metadata metadata();

    @JsonProperty(FIELD_RAW_DATA)
    @Nullable
    public abstract RawData rawData();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty(FIELD_IP)
        public abstract Builder ip(String s);

        @JsonProperty(FIELD_SEEN)
        public abstract Builder seen(boolean b);

        @JsonProperty(FIELD_CLASSIFICATION)
        public abstract Builder classification(String s);

        @JsonProperty(FIELD_FIRST_SEEN)
        public abstract Builder firstSeen(String s);

        @JsonProperty(FIELD_LAST_SEEN)
        public abstract Builder lastSeen(String s);

        @JsonProperty(FIELD_ACTOR)
        public abstract Builder actor(String s);

        @JsonProperty(FIELD_TAGS)
        public abstract Builder tags(List<String> tags);

        @JsonProperty(FIELD_SPOOFABLE)
        public abstract Builder spoofable(boolean b);

        @JsonProperty(FIELD_CVE)
        public abstract Builder cve(List<String> cve);

        @JsonProperty(FIELD_VPN)
        public abstract Builder vpn(boolean b);

        @JsonProperty(FIELD_BOT)
        public abstract Builder bot(boolean b);

        @JsonProperty(FIELD_VPN_SERVICE)
        public abstract Builder vpnService(String s);

        @JsonProperty(FIELD_METADATA)
        public abstract Builder metadata(Metadata metadata);

        @JsonProperty(FIELD_RAW_DATA)
        public abstract Builder rawData(RawData rawData);

        /**
         * Jackson calls this after applying all the present keys, and it is the only way a
         * finished instance is produced here.
         */
        public abstract IPContextResponse build();
    }
}
