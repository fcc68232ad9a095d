/*
 * Holds the connection settings of an LDAP directory that assets are read from, and runs the
 * source's connection test. Guice assisted injection builds the backend from an
 * AssetSourceBackendDto whose config must already be this class's Config. Jackson builds that
 * Config through create, and testConnection passes the whole Config to DirectorySearch, which
 * reads it through the DirectoryConnectionConfig interface.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceTestResult;

/**
 * An LDAP directory as asset source; the test connects and binds as the system user.
 */
public class LDAPAssetSourceBackend implements AssetSourceBackend {
    public static final String TYPE = "ldap";

    /**
     * Connection settings taken from the DTO once at construction; every connection test reads
     * them.
     */
    private final Config config;

    @AssistedInject
    public LDAPAssetSourceBackend(@Assisted AssetSourceBackendDto sourceBackendDto) {
        // The cast throws ClassCastException if the DTO carries the config of another backend
        // type, so the DTO's config must come from this class's Config.create.
        this.config = (Config) sourceBackendDto.config();
    }

    @Override
    public AssetSourceTestResult testConnection() {
        // Config implements DirectoryConnectionConfig, so it can be handed over as is to the
        // shared static test.
        return DirectorySearch.testConnection(config);
    }

    public interface Factory extends AssetSourceBackend.Factory<LDAPAssetSourceBackend> {
    }

    /**
     * Unknown JSON keys are ignored, so a body with extra fields still deserializes.
     */
    @AutoValue
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Config implements DirectoryConnectionConfig {
        /**
         * The type is never read from JSON: create always fills it with TYPE.
         */
        @Override
        @JsonProperty(TYPE_FIELD)
        public abstract String type();

        @Override
        @JsonProperty("hostname")
        public abstract String hostname();

        @Override
        @JsonProperty("port")
        public abstract int port();

        @Override
        @JsonProperty("transport_security")
        public abstract String transportSecurity();

        @Override
        @JsonProperty("verify_certificates")
        public abstract boolean verifyCertificates();

        @Override
        @Nullable
        @JsonProperty("system_user_dn")
        public abstract String systemUserDn();

        @Override
        @Nullable
        @JsonProperty("system_user_password")
        public abstract String systemUserPassword();

        @JsonCreator
        public static Config create(@JsonProperty("hostname") String hostname,
                                    @JsonProperty("port") int port,
                                    @JsonProperty("transport_security") @Nullable String transportSecurity,
                                    @JsonProperty("verify_certificates") boolean verifyCertificates,
                                    @JsonProperty("system_user_dn") @Nullable String systemUserDn,
                                    @JsonProperty("system_user_password") @Nullable String systemUserPassword) {
            // A missing or null transport_security becomes TRANSPORT_SECURITY_NONE, so
            // transportSecurity() never returns null; the DN and password stay null when absent.
            return new AutoValue_LDAPAssetSourceBackend_Config(TYPE, hostname, port,
                    transportSecurity == null ? TRANSPORT_SECURITY_NONE : transportSecurity, verifyCertificates,
                    systemUserDn, systemUserPassword);
        }
    }
}
