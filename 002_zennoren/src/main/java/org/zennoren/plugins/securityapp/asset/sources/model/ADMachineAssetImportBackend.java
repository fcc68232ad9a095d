/*
 * Plugs a machine-asset import into DirectorySearch, which gets both DTOs and the AssetService.
 * The subclass supplies the search base and the optional filter from its Config, and a default
 * filter that selects computer objects. It also maps each directory entry to machine asset
 * details.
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
 * Imports the computer accounts of an Active Directory as machine assets.
 */
public class ADMachineAssetImportBackend extends DirectorySearch {
    public static final String TYPE = "ad_machine_asset";

    private final Config config;

    @AssistedInject
    public ADMachineAssetImportBackend(@Assisted AssetImportBackendDto importBackendDto,
              @Assisted AssetSourceBackendDto sourceBackendDto,
              AssetService assetService) {
        super(importBackendDto, sourceBackendDto, assetService);
        // The cast assumes the import DTO holds this Config. Any other config subtype throws
        // ClassCastException.
        this.config = (Config) importBackendDto.config();
    }

    @Override
    protected String searchBase() {
        // Required: the value class rejects a null search base DN.
        return config.searchBaseDn();
    }

    @Override
    protected String searchFilter() {
        // May be null, because search_filter is optional in the Config.
        return config.searchFilter();
    }

    @Override
    protected String defaultSearchFilter() {
        // LDAP filter that matches entries whose objectClass includes computer.
        return "(objectClass=computer)";
    }

    @Override
    protected AssetDetails details(SearchResultEntry entry) {
        // managedBy is read as a single attribute value and dNSHostName through values. The last
        // two detail arguments are passed as null.
        return MachineAsset.Details.create(entry.getAttributeValue("managedBy"), values(entry, "dNSHostName"),
                null, null);
    }

    /**
     * Assisted-inject factory. The caller gives both DTOs, and AssetService is injected.
     */
    public interface Factory extends AssetImportBackend.Factory<ADMachineAssetImportBackend> {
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
            // type is always TYPE and is never read from the JSON. A missing search_base_dn fails
            // with NullPointerException in the value class.
            return new AutoValue_ADMachineAssetImportBackend_Config(TYPE, searchBaseDn, searchFilter);
        }
    }
}
