package org.zennoren.plugins.securityapp.asset.processing;

import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.securityapp.asset.InMemoryAssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.DBAssetService;
import org.graylog2.shared.utilities.StringUtils;

/**
 * Looks up machine assets in the in-memory asset service and sends changes to the DB asset
 * service.
 */
public class MachineAssetService {

    private final DBAssetService dbAssetService;
    private final InMemoryAssetService inMemoryAssetService;

    @Inject
    public MachineAssetService(final DBAssetService dbAssetService,
                               final InMemoryAssetService inMemoryAssetService) {
        this.dbAssetService = dbAssetService;
        this.inMemoryAssetService = inMemoryAssetService;
    }

    /**
     * Returns a single machine asset matching the parameters provided.
     *
     * @param lookupType machine asset type: [NAME, IP, MAC, HOSTNAME].
     * @param value      machine asset value: Depending on lookupType, this String value represents a name, IP address, mac address or hostname.
     * @return the asset DTO, or {@code null} if not found.
     */
    public AssetDto lookup(final String lookupType, final String value) {

        // Null arguments fail with NullPointerException before any lookup.
        Preconditions.checkNotNull(lookupType);
        Preconditions.checkNotNull(value);

        final MachineAssetType type;

        try {
            // Locale.ROOT keeps upper-casing independent of the server locale, so "ip" always maps
            // to IP.
            type = MachineAssetType.valueOf(lookupType.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Rethrown with the accepted values listed, so the rule author sees what to use.
            throw new IllegalArgumentException(
                    StringUtils.f("The supplied type [%s] is not supported. You must use [%s].", lookupType, MachineAssetType.list()));
        }

        final Set<AssetDto> assets = switch (type) {
            // NAME matches a top-level asset field; the other types match fields inside the asset
            // details.
            case NAME -> inMemoryAssetService.findAssetsByTopLevelAssetField("name", value);
            case IP -> inMemoryAssetService.findAssetsByAssetDetailsField("ip_addresses", value);
            case MAC -> inMemoryAssetService.findAssetsByAssetDetailsField("mac_addresses", value);
            case HOSTNAME -> inMemoryAssetService.findAssetsByAssetDetailsField("hostnames", value);
            default -> throw new RuntimeException(
                    StringUtils.f("The Type enum value [%s] is not defined. This is a bug.", type));
        };

        // With several matches, which one is returned is unspecified; an empty set gives null.
        return assets.stream().findAny().orElse(null);
    }

    /**
     * Updates machine details, such as hostnames or IP addresses.
     *
     * @param id          asset id.
     * @param fieldValues values to update, keyed by field name.
     *                    For example: Map.of("details.hostnames", List.of("host-a", "host-b")).
     */
    public void updateValues(final String id, final Map<String, Object> fieldValues) {
        dbAssetService.updateValuesAndPostEvent(id, fieldValues);
    }

}
