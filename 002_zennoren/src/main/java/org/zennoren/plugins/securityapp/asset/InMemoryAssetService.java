/*
 * Caches asset lookups in front of DBAssetService with two Guava loading caches: one maps a field
 * path and value to the IDs of matching assets, and the other maps an asset ID to the asset. A
 * field query first resolves IDs through the field cache and then fetches each asset through the
 * ID cache. Loading a field entry also fills the ID cache with the assets it read. Asset saves and
 * deletes arrive as event-bus events, and they drop the ID entries and the field entries derived
 * from the affected assets. Both caches share the same size limit and access-based expiry.
 */
package org.zennoren.plugins.securityapp.asset;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.util.Duration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;

import org.zennoren.plugins.securityapp.asset.events.AssetDeleted;
import org.zennoren.plugins.securityapp.asset.events.AssetSaved;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.DBAssetService;
import org.graylog2.jackson.TypeReferences;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InMemoryAssetService {

    private static final Logger LOG = LoggerFactory.getLogger(InMemoryAssetService.class);
    public static final String ASSET_DETAILS_KEY_PREFIX = "details.";

    /**
     * Keys hold the full stored field path, such as "details.hostname" for detail fields, and
     * values are the IDs of assets whose field matches.
     */
    private final LoadingCache<AssetKey, Set<String>> fieldToIdsCache;
    private final LoadingCache<String, AssetDto> idToAssetCache;

    private final ObjectMapper mapper = new ObjectMapper();

    @Inject
    public InMemoryAssetService(DBAssetService dbAssetService,
                                @Named("assets_max_cache_size") Long maxCacheSize,
                                @Named("assets_cache_time") Duration cacheTime,
                                EventBus eventBus) {
        // The loader below reads idToAssetCache, which is assigned later. This works because
        // loaders run only on get, after the constructor has finished.
        this.fieldToIdsCache = CacheBuilder.newBuilder()
                .maximumSize(maxCacheSize)
                .expireAfterAccess(cacheTime.getQuantity(), cacheTime.getUnit())
                .build(new CacheLoader<>() {
                    @Override
                    @Nonnull
                    public Set<String> load(@Nonnull AssetKey key) {
                        // The value is always compared as a string, which matches how
                        // invalidateFieldForAsset builds its keys from asset values.
                        List<AssetDto> assets = dbAssetService.getAllByAssetField(key.fieldName(), String.valueOf(key.value()));
                        // Seeding the ID cache here lets the following findAssetsByIds call hit
                        // the cache instead of reading each asset again.
                        assets.forEach(asset -> InMemoryAssetService.this.idToAssetCache.put(asset.id(), asset));
                        return assets.stream().map(AssetDto::id).collect(Collectors.toSet());
                    }
                });

        this.idToAssetCache = CacheBuilder.newBuilder()
                .maximumSize(maxCacheSize)
                .expireAfterAccess(cacheTime.getQuantity(), cacheTime.getUnit())
                .build(new CacheLoader<>() {
                    @Override
                    @Nonnull
                    public AssetDto load(@Nonnull String id) throws NotFoundException {
                        // A missing asset makes the cache's get throw. Failed loads are not
                        // cached, so a later get asks the database again.
                        return dbAssetService.get(id)
                                .orElseThrow(NotFoundException::new);
                    }
                });

        // Registration lets the two @Subscribe handlers below receive AssetSaved and AssetDeleted
        // events.
        eventBus.register(this);
    }

    public Set<AssetDto> findAssetsByMessageFields(Map<String, String> gimFields) {
        Set<AssetKey> fieldKeys = new HashSet<>();
        for (Map.Entry<String, String> gimField : gimFields.entrySet()) {
            // Message fields with no asset mapping are skipped. A field that resolves to
            // "hostname" becomes the key "details.hostname" with the message value.
            Optional<String> assetField = AssetFieldResolver.getAssetField(gimField.getKey());
            assetField.ifPresent(f -> fieldKeys.add(new AssetKey(ASSET_DETAILS_KEY_PREFIX + f, gimField.getValue())));
        }
        // With no mapped fields the caches are not touched at all.
        return fieldKeys.isEmpty() ? Set.of() : findAssetsByAssetFields(fieldKeys);
    }

    public Set<AssetDto> findAssetsByIds(Set<String> assetIds) {
        Set<AssetDto> assets = new HashSet<>();
        for (String id : assetIds) {
            try {
                assets.add(idToAssetCache.get(id));
            } catch (Exception e) {
                LOG.debug(StringUtils.f("Unable to get asset from cache for ID [%s].", id), e);
                // One failed ID discards everything found so far, so the result is either every
                // requested asset or empty.
                return Set.of();
            }
        }
        return assets;
    }

    public Set<AssetDto> findAssetsByAssetDetailsField(String field, String value) {
        return findAssetsByAssetFields(Set.of(new AssetKey(ASSET_DETAILS_KEY_PREFIX + field, value)));
    }

    public Set<AssetDto> findAssetsByTopLevelAssetField(String field, String value) {
        return findAssetsByAssetFields(Set.of(new AssetKey(field, value)));
    }

    @Subscribe
    public void handleAssetSaved(AssetSaved updated) {
        // Starting from the new versions also drops entries for values the assets now match,
        // because those entries may hold ID sets loaded before the save.
        List<AssetDto> assets = new ArrayList<>(updated.assets());
        // Cached versions of the saved assets may still hold the old field values,
        // so their field entries need to be invalidated as well.
        assets.addAll(idToAssetCache.getAllPresent(
                        updated.assets()
                                .stream()
                                .map(AssetDto::id)
                                .toList()
                )
                .values());
        invalidateAssets(assets);
    }

    @Subscribe
    public void handleAssetDeleted(AssetDeleted deleted) {
        // Only assets still in the ID cache can be resolved to field keys. Field entries for
        // uncached deleted assets are found by the IDs they list and removed as well.
        Collection<AssetDto> cachedAssets = idToAssetCache.getAllPresent(deleted.ids()).values();
        invalidateAssets(cachedAssets);
        Set<String> deletedIds = new HashSet<>();
        deleted.ids().forEach(deletedIds::add);
        // A field entry listing several assets is removed whole even if only one of them was
        // deleted; it reloads on its next access.
        fieldToIdsCache.asMap().values().removeIf(ids -> ids.stream().anyMatch(deletedIds::contains));
    }

    /**
     * Dropping the ID entries alone is not enough, because field entries would still point at
     * stale or removed IDs.
     */
    private void invalidateAssets(Collection<AssetDto> assets) {
        idToAssetCache.invalidateAll(assets.stream()
                .map(AssetDto::id)
                .toList());
        invalidateFieldsForAssets(assets);
    }

    private void invalidateFieldsForAssets(Collection<AssetDto> assets) {
        for (AssetDto asset : assets) {
            getAssetFieldMap(asset)
                    .forEach(this::invalidateFieldForAsset);
        }
    }

    /**
     * Flattens an asset into stored field paths. Top-level properties keep their names and entries
     * of the details object get the "details." prefix, so details {host: "h1"} yields
     * "details.host" -> "h1".
     */
    private Map<String, Object> getAssetFieldMap(AssetDto asset) {
        Map<String, Object> assetFieldMap = mapper.convertValue(asset, TypeReferences.MAP_STRING_OBJECT);
        Map<String, Object> assetDetailsFieldsMap = mapper.convertValue(assetFieldMap.remove("details"), TypeReferences.MAP_STRING_OBJECT);
        // Need null checks, Collectors.toMap throws NPE if any value is null
        Map<String, Object> convertedFieldMap = assetFieldMap.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        convertedFieldMap.putAll(assetDetailsFieldsMap.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(e -> ASSET_DETAILS_KEY_PREFIX + e.getKey(), Map.Entry::getValue)));
        return convertedFieldMap;
    }

    /**
     * Collection-valued fields are keyed per element, so each element gets its own key; ["a","b"]
     * under "details.tags" drops two entries.
     */
    private void invalidateFieldForAsset(String fieldName, Object value) {
        if (value instanceof Collection<?>) {
            ((Collection<?>) value).forEach(v -> fieldToIdsCache.invalidate(new AssetKey(fieldName, String.valueOf(v))));
        } else {
            fieldToIdsCache.invalidate(new AssetKey(fieldName, String.valueOf(value)));
        }
    }

    /**
     * Keys whose lookup fails add no IDs instead of failing the whole search; the IDs of all other
     * keys are merged without duplicates.
     */
    @VisibleForTesting
    protected Set<AssetDto> findAssetsByAssetFields(Set<AssetKey> fieldKeys) {
        Set<String> assetIds = findAssetIdsByFields(fieldKeys);
        return findAssetsByIds(assetIds);
    }

    private Set<String> findAssetIdsByFields(Set<AssetKey> keys) {
        Set<String> ids = new HashSet<>();
        for (AssetKey key : keys) {
            try {
                ids.addAll(fieldToIdsCache.get(key));
            } catch (Exception e) {
                LOG.debug(StringUtils.f("Unable to get asset ID from cache for field [%s].", key), e);
            }
        }
        return ids;
    }

    /**
     * Record equality on both components is what makes the keys built during invalidation match
     * the keys used on load.
     */
    record AssetKey(String fieldName, String value) {
    }

}
