/*
 * Reads host entries from an LDAP directory and turns each into machine asset details.
 * DirectorySearch does the searching and storing through AssetService; this subclass supplies only
 * the search base, the filters and the mapping from one entry to MachineAsset details. The base
 * and filter come from a per-import Config that Jackson builds from the import DTO.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.unboundid.ldap.sdk.SearchResultEntry;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.asset.AssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDetails;
import org.zennoren.plugins.securityapp.asset.model.MachineAsset;

/**
 * Imports the host entries (ipHost, ieee802Device) of an LDAP directory as machine assets.
 */
public class LDAPMachineAssetImportBackend extends DirectorySearch {
    public static final String TYPE = "ldap_machine_asset";

    /**
     * Per-import settings from the import DTO; the connection settings reach the superclass
     * through the source DTO.
     */
    private final Config config;

    @AssistedInject
    public LDAPMachineAssetImportBackend(@Assisted AssetImportBackendDto importBackendDto,
              @Assisted AssetSourceBackendDto sourceBackendDto,
              AssetService assetService) {
        super(importBackendDto, sourceBackendDto, assetService);
        // The cast fails with ClassCastException unless the import DTO's config was built by this
        // class's Config.create.
        this.config = (Config) importBackendDto.config();
    }

    @Override
    protected String searchBase() {
        return config.searchBaseDn();
    }

    @Override
    protected String searchFilter() {
        // May return null, because search_filter is optional in Config.
        return config.searchFilter();
    }

    @Override
    protected String defaultSearchFilter() {
        // Matches any entry whose objectClass is ipHost or ieee802Device.
        return "(|(objectClass=ipHost)(objectClass=ieee802Device))";
    }

    @Override
    protected AssetDetails details(SearchResultEntry entry) {
        // The first detail is always null. Each remaining detail is filled with all values of one
        // attribute, read by the superclass's values helper: cn, then ipHostNumber, then
        // macAddress.
        return MachineAsset.Details.create(null, values(entry, "cn"),
                values(entry, "ipHostNumber"), values(entry, "macAddress"));
    }

    public interface Factory extends AssetImportBackend.Factory<LDAPMachineAssetImportBackend> {
    }

    @AutoValue
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Config implements AssetImportBackendConfig {
        @Override
        @JsonProperty(TYPE_FIELD)
        public abstract String type();

        @JsonProperty("search_base_dn")
        public abstract String searchBaseDn();

        @Nullable
        @JsonProperty("search_filter")
        public abstract String searchFilter();

        @JsonCreator
        public static Config create(@JsonProperty("search_base_dn") String searchBaseDn,
                                    @JsonProperty("search_filter") @Nullable String searchFilter) {
            // The type is fixed to TYPE rather than read from JSON; searchFilter may be null.
            return new AutoValue_LDAPMachineAssetImportBackend_Config(TYPE, searchBaseDn, searchFilter);
        }
    }
}
