/*
 * Models the raw observation data attached to an address: scanned port and protocol pairs, web
 * paths and user agents, and JA3 and HASSH fingerprints with their ports. Each type is an
 * immutable value that Jackson builds through its nested Builder, mapping JSON keys by the shared
 * FIELD_ constants, and each Builder skips unknown keys. Top-level lists and the web block may be
 * null when absent. Inside Scan, JA3 and HASSH entries every property is required, so one
 * incomplete entry makes the whole read fail.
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
@JsonTypeName("RawData")
@JsonDeserialize(builder = AutoValue_RawData.Builder.class)
public abstract class RawData {

    /**
     * JSON keys for the nested lists and for the fields inside their entries; FIELD_PORT and
     * FIELD_FINGERPRINT are shared by several entry types.
     */
    public static final String FIELD_SCAN = "scan";
    public static final String FIELD_WEB = "web";
    public static final String FIELD_JA_3 = "ja3";
    public static final String FIELD_HASSH = "hassh";
    public static final String FIELD_PORT = "port";
    public static final String FIELD_PROTOCOL = "protocol";
    public static final String FIELD_PATHS = "paths";
    public static final String FIELD_USERAGENTS = "useragents";
    public static final String FIELD_FINGERPRINT = "fingerprint";

    /**
     * Prefixes combined with a suffix to form flattened names. For example, PREFIX_SCAN_FIELDS
     * plus "ports" gives "scan_ports", and PREFIX_JA_3_FIELDS plus "fingerprints" gives
     * "ja3_fingerprints".
     */
    public static final String PREFIX_SCAN_FIELDS = "scan_";
    public static final String PREFIX_HASSH_FIELDS = "hassh_";
    public static final String PREFIX_JA_3_FIELDS = "ja3_";

    public static final String FIELD_SCAN_PORTS = PREFIX_SCAN_FIELDS + "ports";
    public static final String FIELD_SCAN_PROTOCOLS = PREFIX_SCAN_FIELDS + "protocols";
    public static final String FIELD_HASSH_PORTS = PREFIX_HASSH_FIELDS + "ports";
    public static final String FIELD_HASSH_FINGERPRINTS= PREFIX_HASSH_FIELDS+ "fingerprints";
    public static final String FIELD_JA_3_PORTS = PREFIX_JA_3_FIELDS + "ports";
    public static final String FIELD_JA_3_FINGERPRINTS = PREFIX_JA_3_FIELDS + "fingerprints";

    public static Builder builder() {
        return new AutoValue_RawData.Builder();
    }

    /**
     * A missing scan key leaves this null rather than an empty list, so callers must check for
     * null before iterating; the same holds for ja3 and hassh.
     */
    @Nullable
    @JsonProperty(FIELD_SCAN)
    public abstract List<Scan> scan();

    @Nullable
    @JsonProperty(FIELD_WEB)
    public abstract Web web();

    @Nullable
    @JsonProperty(FIELD_JA_3)
    public abstract List<JA3> ja3();

    @Nullable
    @JsonProperty(FIELD_HASSH)
    public abstract List<HASSH> hassh();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        @JsonProperty(FIELD_SCAN)
        public abstract Builder scan(List<Scan> scan);

        @JsonProperty(FIELD_WEB)
        public abstract Builder web(Web web);

        @JsonProperty(FIELD_JA_3)
        public abstract Builder ja3(List<JA3> ja3);

        @JsonProperty(FIELD_HASSH)
        public abstract Builder hassh(List<HASSH> hassh);

        public abstract RawData build();

    }

    /**
     * One scanned port and protocol pair. Neither is nullable, so build() throws if port or
     * protocol was not set, and the protocol setter rejects null.
     */
    @AutoValue
    @JsonAutoDetect
    @JsonTypeName("Scan")
    @JsonDeserialize(builder = AutoValue_RawData_Scan.Builder.class)
    public abstract static class Scan {
        /**
         * A primitive int, so there is no null case; if the key is absent, build() fails instead.
         */
        @JsonProperty(FIELD_PORT)
        public abstract int port();

        @JsonProperty(FIELD_PROTOCOL)
        public abstract String protocol();

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public abstract static class Builder {

            @JsonProperty(FIELD_PORT)
            public abstract Scan.Builder port(int port);

            @JsonProperty(FIELD_PROTOCOL)
            public abstract Scan.Builder protocol(String protocol);

            public abstract Scan build();

        }
    }

    /**
     * Both lists may be null independently; the JSON key for userAgents is the lower-case
     * "useragents".
     */
    @AutoValue
    @JsonAutoDetect
    @JsonTypeName("Web")
    @JsonDeserialize(builder = AutoValue_RawData_Web.Builder.class)
    public abstract static class Web {

        @Nullable
        @JsonProperty(FIELD_PATHS)
        public abstract List<String> paths();

        @Nullable
        @JsonProperty(FIELD_USERAGENTS)
        public abstract List<String> userAgents();

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public abstract static class Builder {

            @JsonProperty(FIELD_PATHS)
            public abstract Web.Builder paths(List<String> paths);

            @JsonProperty(FIELD_USERAGENTS)
            public abstract Web.Builder userAgents(List<String> userAgents);


            public abstract Web build();

        }

    }

    /**
     * Pairs a JA3 fingerprint with the port it was seen on; both are required, as in Scan.
     */
    @AutoValue
    @JsonAutoDetect
    @JsonTypeName("JA3")
    @JsonDeserialize(builder = AutoValue_RawData_JA3.Builder.class)
    public abstract static class JA3 {

        @JsonProperty(FIELD_FINGERPRINT)
        public abstract String fingerprint();

        @JsonProperty(FIELD_PORT)
        public abstract int port();

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public abstract static class Builder {

            @JsonProperty(FIELD_FINGERPRINT)
            public abstract JA3.Builder fingerprint(String fingerprint);

            @JsonProperty(FIELD_PORT)
            public abstract JA3.Builder port(int port);

            public abstract JA3 build();

        }
    }

    /**
     * Same shape and rules as JA3, for HASSH fingerprints; the two types share the fingerprint and
     * port key constants.
     */
    @AutoValue
    @JsonAutoDetect
    @JsonTypeName("HASSH")
    @JsonDeserialize(builder = AutoValue_RawData_HASSH.Builder.class)
    public abstract static class HASSH {

        @JsonProperty(FIELD_FINGERPRINT)
        public abstract String fingerprint();

        @JsonProperty(FIELD_PORT)
        public abstract int port();

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public abstract static class Builder {

            @JsonProperty(FIELD_FINGERPRINT)
            public abstract HASSH.Builder fingerprint(String fingerprint);

            @JsonProperty(FIELD_PORT)
            public abstract HASSH.Builder port(int port);

            public abstract HASSH build();

        }
    }
}
