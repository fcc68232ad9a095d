/*
 * Shares the directory import flow among concrete backends, which supply the search base, the
 * configured and default filters and the per-entry details. test() and importAssets() both run
 * search(), which opens a fresh connection from the source config, searches the whole subtree and
 * turns each entry into an unsaved asset. test() stops there, while importAssets() matches the
 * results against assets already linked to this backend and writes them. Errors for single entries
 * or assets are collected and returned with the result instead of ending the run. testConnection
 * stands apart and only checks that the server can be reached.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.graylog2.shared.utilities.ExceptionUtils;
import org.zennoren.plugins.securityapp.asset.AssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDetails;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResult;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceTestResult;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Imports the entries of a directory search as assets: each entry found under the search base with
 * the search filter becomes one asset named after its "cn", keyed by its DN. A re-import updates the
 * assets this import created before (same DN) and creates the others.
 */
public abstract class DirectorySearch implements AssetImportBackend {
    private final AssetImportBackendDto importBackendDto;
    private final DirectoryConnectionConfig connectionConfig;
    private final AssetService assetService;

    protected DirectorySearch(AssetImportBackendDto importBackendDto, AssetSourceBackendDto sourceBackendDto,
                              AssetService assetService) {
        this.importBackendDto = importBackendDto;
        // The source config must be a DirectoryConnectionConfig, or a ClassCastException is thrown
        // here. A null config passes the cast and fails only later, inside search(), where it is
        // reported as an error.
        this.connectionConfig = (DirectoryConnectionConfig) sourceBackendDto.config();
        this.assetService = assetService;
    }

    /**
     * Reports the hostname and, when the server publishes a root DSE with naming contexts, those
     * DNs. Any failure in connecting, binding or reading becomes a failure result instead of an
     * exception, and the connection is closed in every case.
     */
    public static AssetSourceTestResult testConnection(DirectoryConnectionConfig config) {
        try (LDAPConnection connection = config.connect()) {
            final RootDSE rootDSE = connection.getRootDSE();
            final Map<String, Object> result = new HashMap<>();
            result.put("hostname", config.hostname());
            if (rootDSE != null && rootDSE.getNamingContextDNs() != null) {
                result.put("naming_contexts", List.of(rootDSE.getNamingContextDNs()));
            }
            return AssetSourceTestResult.createSuccess("Connection successful", result);
        } catch (Exception e) {
            return AssetSourceTestResult.createFailure("Connection failed", List.of(ExceptionUtils.formatMessageCause(e)));
        }
    }

    protected abstract String searchBase();

    /** The configured filter, or null for the backend's default filter. */
    protected abstract String searchFilter();

    /**
     * search() uses this whenever searchFilter() returns null or a blank string.
     */
    protected abstract String defaultSearchFilter();

    protected abstract AssetDetails details(SearchResultEntry entry);

    /**
     * Gathers every value of the listed attributes in argument order and skips the absent ones.
     * For example, with "mail" holding a and b and "proxyAddresses" absent, values(entry, "mail",
     * "proxyAddresses") gives [a, b]. When nothing is found it returns null rather than an empty
     * list.
     */
    protected static List<String> values(SearchResultEntry entry, String... attributes) {
        final List<String> values = new ArrayList<>();
        for (String attribute : attributes) {
            final String[] found = entry.getAttributeValues(attribute);
            if (found != null) {
                values.addAll(List.of(found));
            }
        }
        return values.isEmpty() ? null : values;
    }

    @Override
    public AssetImportResult test() {
        final List<String> errors = new ArrayList<>();
        return search(errors)
                .map(assets -> AssetImportResult.createSuccess(f("Found [%s] Assets with [%s] errors", assets.size(), errors.size()), assets, errors))
                .orElseGet(() -> AssetImportResult.createFailure("Asset search failed", errors));
    }

    @Override
    public AssetImportResult importAssets() {
        final List<String> errors = new ArrayList<>();
        final Optional<List<AssetDto>> found = search(errors);
        // A failed search writes nothing and returns its error. A search that succeeds with no
        // entries goes on and imports 0 assets.
        if (found.isEmpty()) {
            return AssetImportResult.createFailure("Asset search failed", errors);
        }
        // Indexes this backend's earlier assets by DN. A backend with a null id has none, so every
        // found asset is created. Assets without a DN are ignored, and when two share a DN the
        // first is kept instead of toMap throwing.
        final Map<String, AssetDto> previous = importBackendDto.id() == null ? Map.of()
                : assetService.getByImportBackend(importBackendDto.id()).stream()
                .filter(asset -> asset.dn() != null)
                .collect(Collectors.toMap(AssetDto::dn, Function.identity(), (a, b) -> a));
        final List<AssetDto> toCreate = new ArrayList<>();
        final List<AssetDto> updated = new ArrayList<>();
        for (AssetDto asset : found.get()) {
            final AssetDto existing = previous.get(asset.dn());
            // No earlier asset has this DN, so this one is queued for the single batch create
            // below.
            if (existing == null) {
                toCreate.add(asset);
                continue;
            }
            // Each update is tried on its own, and a failure adds an error while the loop moves
            // on. The copy placed in the result carries the existing id, since the found asset was
            // built without one.
            try {
                assetService.update(existing.id(), asset);
                updated.add(asset.toBuilder().id(existing.id()).build());
            } catch (Exception e) {
                errors.add(f("Failed to update asset [%s]: [%s]", asset.name(), ExceptionUtils.formatMessageCause(e)));
            }
        }
        // Creates all new assets in one call and merges its per-asset errors with the update
        // errors.
        final AssetImportResult created = assetService.saveImportedAssets(toCreate);
        errors.addAll(created.errors());
        // Created assets come first, then updated ones. For example, 2 created, 1 updated and 1
        // failed update give "Imported [3] Assets with [1] errors". The result is still a success
        // even when some assets failed.
        final List<AssetDto> imported = new ArrayList<>(created.result());
        imported.addAll(updated);
        return AssetImportResult.createSuccess(f("Imported [%s] Assets with [%s] errors", imported.size(), errors.size()),
                imported, errors);
    }

    /** The entries as assets; empty (with the reason in errors) when the search itself fails. */
    private Optional<List<AssetDto>> search(List<String> errors) {
        // searchFilter() is called up to three times here, so it must return the same value on
        // each call.
        final String filter = searchFilter() == null || searchFilter().isBlank() ? defaultSearchFilter() : searchFilter();
        final SearchResult result;
        // One connection per search, closed by try-with-resources before the entries are turned
        // into assets. Any exception from connecting, binding or searching ends the search and
        // records its message.
        try (LDAPConnection connection = connectionConfig.connect()) {
            // SUB scope covers the base entry and every entry below it.
            result = connection.search(searchBase(), SearchScope.SUB, filter);
        } catch (Exception e) {
            errors.add(ExceptionUtils.formatMessageCause(e));
            return Optional.empty();
        }
        final List<AssetDto> assets = new ArrayList<>();
        for (SearchResultEntry entry : result.getSearchEntries()) {
            // Takes the first cn value when there are several. An entry without a cn is skipped
            // and reported by its DN.
            final String name = entry.getAttributeValue("cn");
            if (name == null) {
                errors.add(f("Entry [%s] has no cn", entry.getDN()));
                continue;
            }
            // Each asset gets its own copy of the backend's category list. importedFrom holds the
            // same backend id that importAssets later passes to getByImportBackend.
            assets.add(AssetDto.builder()
                    .name(name)
                    .dn(entry.getDN())
                    .category(importBackendDto.category() == null ? null : new ArrayList<>(importBackendDto.category()))
                    .priority(importBackendDto.priority())
                    .importedFrom(importBackendDto.id())
                    .details(details(entry))
                    .build());
        }
        return Optional.of(assets);
    }
}
