/*
 * Copies the lookup tables, caches and data adapters that a bundle's processing content defines
 * into the database, and keeps one mapping per bundle lookup table that links its bundle id to the
 * object ids of the three saved entities. Public methods first pick bundle tables by pack id with
 * getTargetedLookupTables, then create entities through createNewMapping, post bulk update events
 * and store the mappings. Deletion works from the stored mappings through
 * deleteDBEntitiesAndMappings. Overrides are keyed by the bundle data adapter id, so they can be
 * kept across a rebuild and reattached to the new adapter object id.
 */
package org.zennoren.plugins.illuminate.lookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.illuminate.processing.IlluminateLookupTableServiceFactory;
import org.graylog2.database.entities.ScopedEntity;
import org.graylog2.lookup.adapters.CSVFileDataAdapter;
import org.graylog2.lookup.db.DBCacheService;
import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.db.DBLookupTableService;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

public class LookupEntityService {
    private static final Logger LOG = LoggerFactory.getLogger(LookupEntityService.class);
    private final DBLookupTableService dbLookupTableService;
    private final DBDataAdapterService dbDataAdapterService;
    private final DBCacheService dbCacheService;
    private final DBLookupEntityMappingService mappingService;
    /**
     * Holds per-adapter override maps keyed by the bundle's data adapter id, not by the database
     * object id.
     */
    private final IlluminateOverrideProvider overrideService;

    @Inject
    public LookupEntityService(DBLookupTableService dbLookupTableService, DBDataAdapterService dbDataAdapterService,
                               DBCacheService dbCacheService, DBLookupEntityMappingService mappingService,
                               IlluminateOverrideProvider overrideService) {
        this.dbLookupTableService = dbLookupTableService;
        this.dbDataAdapterService = dbDataAdapterService;
        this.dbCacheService = dbCacheService;
        this.mappingService = mappingService;
        this.overrideService = overrideService;
    }

    /**
     * Targets tables of the given packs plus every core pack and skips tables that already have a
     * mapping. If any remaining table clashes by name, the entities created earlier in this call
     * are deleted and the exception is rethrown, so no mappings are stored. Bulk events are posted
     * before the mappings are inserted.
     */
    public void installLookupEntities(BundleMetadata metadata,
                                      BundleProcessingContent processingContent,
                                      Set<String> processingPackIds) throws DuplicateEntityException {
        List<LookupEntityMapping> mappings = new ArrayList<>();

        // get targeted lookup tables for processing pack IDs
        Set<LookupTableDto> lookupTables = getTargetedLookupTables(metadata, processingContent, processingPackIds, true);

        // remove lookup tables that already installed
        final var existingMappingIds = mappingService
                .getMappingsForIds(lookupTables.stream()
                        .map(ScopedEntity::id)
                        .collect(Collectors.toSet()))
                .stream()
                .map(LookupEntityMapping::id)
                .collect(Collectors.toSet());

        // Mapping ids are bundle lookup table ids (see createMapping), so comparing with lut.id()
        // works; with tables {a, b} and a mapping for a, only b is installed.
        lookupTables = lookupTables
                .stream()
                .filter(lut -> !existingMappingIds.contains(lut.id()))
                .collect(Collectors.toSet());

        // if there are no lookup tables to install, return
        if (lookupTables.isEmpty()) {
            // Returning here skips posting bulk updates and inserting an empty mapping list.
            return;
        }

        // create entity mappings for each lookup table, rolling back on duplicates
        for (final var lut : lookupTables) {
            try {
                mappings.add(createNewMapping(lut, processingContent));
            } catch (DuplicateEntityException e) {
                LOG.error("Error installing Illuminate lookup entities", e);
                // Only tables from earlier iterations need undoing: createNewMapping saves nothing
                // for the failing table, because it saves only when none of its three entities
                // exist.
                rollbackMappings(mappings);

                throw(e);
            }
        }

        postBulkEntityUpdates(mappings);
        mappingService.insertMappings(mappings);
    }

    /**
     * Core packs are not included here, so core tables are removed only if their pack id is passed
     * in; their overrides are deleted too.
     */
    public void uninstallLookupEntities(BundleMetadata metadata,
                                        BundleProcessingContent processingContent,
                                        Set<String> processingPackIds) {
        final var lookupTables = getTargetedLookupTables(metadata, processingContent, processingPackIds, false);
        final var lookupTableIds = lookupTables
                .stream()
                .map(LookupTableDto::id)
                .collect(Collectors.toSet());

        deleteDBEntitiesAndMappings(lookupTableIds, true);
    }

    /**
     * Deletes the cache, adapter and lookup table recorded in each stored mapping, then drops the
     * mappings by id; ids without a mapping are ignored by the loop. Passing false keeps the
     * overrides so a later createNewMappings call can move them to the new adapter object id.
     */
    private void deleteDBEntitiesAndMappings(Set<String> lookupTableIds, boolean includeOverrides) {
        for (LookupEntityMapping mapping : mappingService.getMappingsForIds(lookupTableIds)) {
            LOG.debug("Deleting DB entities for mapping ID: {}", mapping.id());

            dbCacheService.deleteAndPostEventImmutable(mapping.cacheObjectId());
            dbDataAdapterService.deleteAndPostEventImmutable(mapping.dataAdapterObjectId());
            dbLookupTableService.deleteAndPostEventImmutable(mapping.lookupTableObjectId());

            if (includeOverrides) {
                overrideService.deleteAllByAdapterId(mapping.dataAdapterId());
            }
        }

        LOG.debug("Deleting {} mappings", lookupTableIds.size());
        // Deletes by the requested ids rather than the ids found, which is harmless for ids that
        // had no mapping.
        mappingService.deleteMappingsByIds(lookupTableIds);
    }

    /**
     * Compares the shared packs' tables between the old and new bundle. An old table whose id is
     * missing from the new bundle counts as renamed when a new table uses the same data adapter id
     * and cache id; otherwise it counts as removed. For example, old table x (adapter A, cache C)
     * and new table y (adapter A, cache C) make y a rename of x.
     */
    public void handleRenamedAndRemovedTables(BundleContent oldContent, BundleContent newContent,
                                              Set<String> sharedPackIds) {
        final var oldLookupTables = getTargetedLookupTables(
                oldContent.readMetadata(),
                oldContent.readProcessingContent(),
                sharedPackIds,
                false
        );
        final var newLookupTables = getTargetedLookupTables(
                newContent.readMetadata(),
                newContent.readProcessingContent(),
                sharedPackIds,
                false
        );

        final var renamedOrRemovedTables = oldLookupTables.stream()
                .filter(lut -> !newLookupTables.stream().map(ScopedEntity::id).collect(Collectors.toSet())
                        .contains(lut.id()))
                .collect(Collectors.toSet());

        final Set<String> tablesToFullyDelete = new HashSet<>();
        final Set<String> tablesToDeleteMappings = new HashSet<>();
        final Set<LookupTableDto> newTablesToRemap = new HashSet<>();

        for (final var oldLookupTable : renamedOrRemovedTables) {
            // If several new tables share the same adapter and cache id, the one taken is
            // whichever the set yields first.
            final var renamedLookupTable = newLookupTables.stream().filter(
                    newLookupTable ->
                            newLookupTable.dataAdapterId().equals(oldLookupTable.dataAdapterId()) &&
                                    newLookupTable.cacheId().equals(oldLookupTable.cacheId())
            ).findFirst();

            if (renamedLookupTable.isPresent()) {
                LOG.debug(
                        "Found lookup table renamed from {} to {}. Will remap any existing customizations.",
                        oldLookupTable.id(),
                        renamedLookupTable.get().id()
                );

                newTablesToRemap.add(renamedLookupTable.get());
                tablesToDeleteMappings.add(oldLookupTable.id());
            } else {
                // these tables have been completely removed in the new pack
                tablesToFullyDelete.add(oldLookupTable.id());
            }
        }

        if (!newTablesToRemap.isEmpty()) {
            // Old entities go but their overrides stay; createNewMappings reads overrides by the
            // new table's data adapter id, which equals the old one by the match above, and
            // reinserts them under the new adapter object id.
            deleteDBEntitiesAndMappings(tablesToDeleteMappings, false);
            mappingService.insertMappings(createNewMappings(
                    newTablesToRemap,
                    newContent.readProcessingContent()
            ));
        }

        if (!tablesToFullyDelete.isEmpty()) {
            // Tables with no renamed counterpart lose their overrides as well as their entities.
            deleteDBEntitiesAndMappings(tablesToFullyDelete, true);
        }
    }

    /**
     * Rebuilds the database entities for every targeted table from the given bundle while keeping
     * user overrides attached. Core packs are not added to the pack ids here.
     */
    public void remapLookupEntities(BundleContent bundleContent, Set<String> packIds) {
        final var processingContent = bundleContent.readProcessingContent();
        final var lookupTables = getTargetedLookupTables(
                bundleContent.readMetadata(),
                processingContent,
                packIds,
                false
        );
        final var lookupTableIds = lookupTables.stream().map(LookupTableDto::id).collect(Collectors.toSet());
        final Collection<LookupEntityMapping> existingMappings = mappingService.getMappingsForIds(lookupTableIds);

        // check if any lookup tables have been removed since last pack update, and delete their DB entities
        final var removedLookupTables = existingMappings
                .stream()
                .map(LookupEntityMapping::id)
                .filter(id -> !lookupTableIds.contains(id))
                .collect(Collectors.toSet());
        if (!removedLookupTables.isEmpty()) {
            LOG.info("Deleting DB entities and overrides for the following removed lookup tables: {}", removedLookupTables);

            deleteDBEntitiesAndMappings(removedLookupTables, true);
        }

        LOG.info("Deleting existing DB lookup entities and their mappings");
        // Overrides are kept (false) so that createNewMappings can move them onto the freshly
        // created adapters.
        deleteDBEntitiesAndMappings(lookupTableIds, false);
        // On a name clash createNewMappings rolls back and returns an empty list, so no mappings
        // are stored and no bulk events are posted for this call.
        List<LookupEntityMapping> newMappings = createNewMappings(lookupTables, processingContent);

        postBulkEntityUpdates(newMappings);
        mappingService.insertMappings(newMappings);
    }

    /**
     * Collects the adapter and cache object ids of the mappings and posts their bulk updates
     * first, then looks up the lookup tables that reference those adapter object ids and posts
     * their update last.
     */
    private void postBulkEntityUpdates(List<LookupEntityMapping> mappings) {
        final Set<String> updatedAdapterIds = mappings
                .stream()
                .map(LookupEntityMapping::dataAdapterObjectId)
                .collect(Collectors.toSet());
        final Set<String> updatedCacheIds = mappings
                .stream()
                .map(LookupEntityMapping::cacheObjectId)
                .collect(Collectors.toSet());

        dbDataAdapterService.postBulkUpdate(updatedAdapterIds);
        dbCacheService.postBulkUpdate(updatedCacheIds);
        final var updatedLookupTables = dbLookupTableService.findByDataAdapterIds(updatedAdapterIds);
        dbLookupTableService.postBulkUpdate(updatedLookupTables);
    }

    /**
     * Creates the entities for each table and moves any overrides stored under the bundle adapter
     * id onto the new adapter object id by deleting and reinserting them. A name clash deletes the
     * entities made in this call, logs the error and returns an empty list instead of throwing.
     */
    private List<LookupEntityMapping> createNewMappings(Collection<LookupTableDto> lookupTables,
                                                        BundleProcessingContent processingContent) {
        List<LookupEntityMapping> newMappings = new ArrayList<>();

        try {
            for (LookupTableDto lut : lookupTables) {
                LookupEntityMapping newMapping = createNewMapping(lut, processingContent);
                newMappings.add(newMapping);

                final String dataAdapterId = lut.dataAdapterId();
                // Copied before deleteAllByAdapterId so the same entries can be reinserted right
                // after.
                final Map<String, String> existingDataAdapterOverrides = overrideService.getByAdapterId(dataAdapterId);

                if (!existingDataAdapterOverrides.isEmpty()) {
                    LOG.debug("Deleting {} overrides for adapter {}", existingDataAdapterOverrides.size(), dataAdapterId);

                    overrideService.deleteAllByAdapterId(dataAdapterId);
                    overrideService.insertOverridesForAdapterId(dataAdapterId,
                            newMapping.dataAdapterObjectId(),
                            false,
                            existingDataAdapterOverrides);
                }
            }

            return newMappings;
        } catch (DuplicateEntityException e) {
            rollbackMappings(newMappings);

            LOG.error("Error creating new mappings for Illuminate lookup table entities.", e);

            return new ArrayList<>();
        }
    }

    /**
     * Resolves the table's adapter and cache from the bundle, throwing BundleInstallationException
     * when either id is missing. Existing entities are looked up by name, not id. If none exist,
     * the adapter, cache and table are saved and a mapping returned; otherwise
     * DuplicateEntityException lists each clash, e.g. an existing adapter "geo" yields "Entities
     * [data adapter 'geo'] already exist".
     */
    private LookupEntityMapping createNewMapping(LookupTableDto lut, BundleProcessingContent processingContent)
            throws DuplicateEntityException {
        final var adapter = processingContent.findDataAdapter(lut.dataAdapterId()).orElseThrow(() ->
                BundleInstallationException.cannotInstallLookupTable(f("Unable to find data adapter with ID [%s] for lookup table [%s]",
                        lut.dataAdapterId(),
                        lut.id())));
        final var cache = processingContent.findCache(lut.cacheId()).orElseThrow(() ->
                BundleInstallationException.cannotInstallLookupTable(f("Unable to find cache with ID [%s] for lookup table [%s]",
                        lut.cacheId(),
                        lut.id())));

        LookupDataAdapterConfiguration config = adapter.config();

        if (IlluminateLookupTableServiceFactory.isCsvAdapter(adapter)) {
            // The cast is backed by the isCsvAdapter check; other adapters keep their bundle
            // config unchanged.
            config = IlluminateLookupTableServiceFactory.remapCSVAdapterConfig((CSVFileDataAdapter.Config) adapter.config());
        }

        final var existingAdapter = dbDataAdapterService.get(adapter.name()).orElse(null);
        final var existingCache = dbCacheService.get(cache.name()).orElse(null);
        final var existingLookupTable = dbLookupTableService.get(lut.name()).orElse(null);

        // The table is saved last because it must reference the object ids returned for the new
        // cache and adapter.
        if (existingAdapter == null && existingCache == null && existingLookupTable == null) {
            final var newAdapter = dbDataAdapterService.save(transformDataAdapterDto(adapter, config));
            final var newCache = dbCacheService.save(transformCacheDto(cache));
            final var newLookupTable = dbLookupTableService.save(
                    transformLookupTableDto(newCache.id(), Objects.requireNonNull(newAdapter.id()), lut));

            return createMapping(lut.id(), lut.dataAdapterId(), newLookupTable.id(), newCache.id(), newAdapter.id());
        }

        final List<String> duplicates = new ArrayList<>();

        if (existingAdapter != null) {
            duplicates.add(f("data adapter '%s'", existingAdapter.name()));
        }

        if (existingCache != null) {
            duplicates.add(f("cache '%s'", existingCache.name()));
        }

        if (existingLookupTable != null) {
            duplicates.add(f("lookup table '%s'", existingLookupTable.name()));
        }

        final String errorMessage = f(
                "Unable to install lookup table '%s'. Entities [%s] already exist. " +
                        "Delete or rename them and try this action again.",
                lut.name(),
                String.join(", ", duplicates));

        throw new DuplicateEntityException(errorMessage);
    }

    /**
     * Deletes each mapping's table, cache and adapter in reverse creation order. The mapping
     * service is not touched, because callers run this before any mappings are inserted.
     */
    private void rollbackMappings(List<LookupEntityMapping> mappings) {
        for (LookupEntityMapping mapping : mappings) {
            dbLookupTableService.deleteAndPostEventImmutable(mapping.lookupTableObjectId());
            dbCacheService.deleteAndPostEventImmutable(mapping.cacheObjectId());
            dbDataAdapterService.deleteAndPostEventImmutable(mapping.dataAdapterObjectId());
        }
    }

    /**
     * Gathers the lookup table ids listed by packs whose id is requested, plus core packs when
     * includeCorePacks is true, then returns the bundle's table DTOs with those ids. A pack-listed
     * id with no table in the processing content is dropped. With packs p1 listing {a} and core p2
     * listing {b}, requesting {p1} gives {a}, or {a, b} with core packs.
     */
    private Set<LookupTableDto> getTargetedLookupTables(BundleMetadata metadata,
                                                        BundleProcessingContent processingContent,
                                                        Set<String> processingPackIds,
                                                        boolean includeCorePacks) {
        var lookupTables = metadata.packs().stream()
                .filter(pack -> processingPackIds.contains(pack.id()) || (includeCorePacks && pack.isCore()))
                .flatMap(pack -> pack.lookupTables().stream())
                .collect(Collectors.toSet());

        return processingContent.lookupTables()
                .stream()
                .filter(lut -> lookupTables.contains(lut.id()))
                .collect(Collectors.toSet());
    }

    /**
     * The mapping id is the bundle lookup table id, the key used by getMappingsForIds and
     * deleteMappingsByIds; adapterId is the bundle adapter id used for overrides.
     */
    private LookupEntityMapping createMapping(String lookupTableId, String adapterId, String lutObjectId,
                                              String cacheObjectId, String adapterObjectId) {
        return LookupEntityMapping.builder()
                .id(lookupTableId)
                .lookupTableObjectId(lutObjectId)
                .cacheObjectId(cacheObjectId)
                .dataAdapterId(adapterId)
                .dataAdapterObjectId(adapterObjectId)
                .build();
    }

    /**
     * Copies the bundle table's fields but swaps in the saved cache and adapter object ids and
     * sets the ILLUMINATE scope; no id is copied from the bundle DTO.
     */
    private LookupTableDto transformLookupTableDto(String cacheId, String adapterId, LookupTableDto lut) {
        return LookupTableDto.builder()
                .title(lut.title())
                .description(lut.description())
                .name(lut.name())
                .cacheId(cacheId)
                .dataAdapterId(adapterId)
                .defaultSingleValueType(lut.defaultSingleValueType())
                .defaultSingleValue(lut.defaultSingleValue())
                .defaultMultiValueType(lut.defaultMultiValueType())
                .defaultMultiValue(lut.defaultMultiValue())
                .scope("ILLUMINATE")
                .build();
    }

    /**
     * Copies title, description, name and config from the bundle cache, sets the ILLUMINATE scope
     * and copies no id.
     */
    private CacheDto transformCacheDto(CacheDto cache) {
        return CacheDto.builder()
                .title(cache.title())
                .description(cache.description())
                .name(cache.name())
                .config(cache.config())
                .scope("ILLUMINATE")
                .build();
    }

    /**
     * Uses the passed config rather than adapter.config(), so a remapped CSV config from
     * createNewMapping is the one saved.
     */
    private DataAdapterDto transformDataAdapterDto(DataAdapterDto adapter, LookupDataAdapterConfiguration config) {
        return DataAdapterDto.builder()
                .title(adapter.title())
                .description(adapter.description())
                .name(adapter.name())
                .config(config)
                .scope("ILLUMINATE")
                .build();
    }

    /**
     * Creates entities for the tables of the enabled and core packs, skipping with a warning any
     * table whose table, cache or adapter name already exists. A bundle table whose cache or
     * adapter id is missing raises IllegalStateException and stops the whole run before any bulk
     * events or mappings are written.
     */
    public void handleMigration(BundleMetadata metadata, BundleProcessingContent processingContent,
                                Set<String> enabledPackIds) {
        final Set<LookupTableDto> enabledLookupTables = getTargetedLookupTables(
                metadata,
                processingContent,
                enabledPackIds,
                true
        );
        final List<LookupEntityMapping> mappings = new ArrayList<>();

        for (LookupTableDto illuminateLUT : enabledLookupTables) {
            final Optional<LookupTableDto> existingLUT = dbLookupTableService.get(illuminateLUT.name());
            final CacheDto illuminateCache = processingContent.findCache(illuminateLUT.cacheId()).orElseThrow(
                    () -> new IllegalStateException(
                            f("Invalid bundle: no cache with ID %s for Illuminate look up table %s.",
                                    illuminateLUT.cacheId(),
                                    illuminateLUT.name())
                    )
            );
            final DataAdapterDto illuminateAdapter =
                    processingContent.findDataAdapter(illuminateLUT.dataAdapterId()).orElseThrow(
                            () -> new IllegalStateException(
                                    f("Invalid bundle: no data adapter with ID %s for Illuminate look up table %s.",
                                            illuminateLUT.dataAdapterId(),
                                            illuminateLUT.name())
                            )
                    );

            final Optional<CacheDto> existingCache = dbCacheService.get(illuminateCache.name());
            final Optional<DataAdapterDto> existingDataAdapter = dbDataAdapterService.get(illuminateAdapter.name());
            final List<String> existingEntities = new ArrayList<>();

            existingLUT.ifPresent(lookupTableDto -> existingEntities.add(f("lookup table '%s'", lookupTableDto.name())));
            existingCache.ifPresent(cacheDto -> existingEntities.add(f("cache '%s'", cacheDto.name())));
            existingDataAdapter.ifPresent(adapterDto -> existingEntities.add(f("data adapter '%s'", adapterDto.name())));

            // Skipping here means a clash with one table does not stop the others from being
            // migrated.
            if (!existingEntities.isEmpty()) {
                LOG.warn("Illuminate lookup entities [{}] already exist. Rename or delete them, then disable, " +
                        "and re-enable the corresponding Illuminate pack.", String.join(", ", existingEntities));

                continue;
            }

            try {
                // create new entity mappings for the enabled lookup tables
                mappings.add(createNewMapping(illuminateLUT, processingContent));
            } catch (DuplicateEntityException ignored) {
                // duplicate entities should not occur here due to the prior existence checks
            }
        }

        postBulkEntityUpdates(mappings);
        mappingService.insertMappings(mappings);
    }

    /**
     * For mapped tables of the enabled and core packs, loads their saved adapters, keeps the
     * Illuminate CSV ones and strips illuminateDataDir from each path before force-saving.
     * String.replace removes every occurrence: path "/data/ill/geo.csv" with dir "/data/ill"
     * becomes "/geo.csv".
     */
    public void handleRemappingMigration(String illuminateDataDir,
                                         BundleMetadata metadata,
                                         BundleProcessingContent processingContent,
                                         Set<String> enabledPackIds) {
        final Set<String> enabledLookupTablesId = getTargetedLookupTables(
                metadata,
                processingContent,
                enabledPackIds,
                true
        ).stream()
                .map(LookupTableDto::id)
                .collect(Collectors.toSet());
        final Set<String> dataAdapterIds = mappingService
                .getMappingsForIds(enabledLookupTablesId)
                .stream()
                .map(LookupEntityMapping::dataAdapterObjectId)
                .collect(Collectors.toSet());
        final Set<DataAdapterDto> csvAdapters = dbDataAdapterService
                .findByIds(dataAdapterIds)
                .stream()
                .filter(IlluminateLookupTableServiceFactory::isIlluminateCsvAdapter)
                .collect(Collectors.toSet());

        LOG.debug("Remapping paths for {} existing Illuminate CSV data adapters", csvAdapters.size());

        for (final DataAdapterDto dto : csvAdapters) {
            final var existingConfig = (IlluminateCSVFileDataAdapter.Config) dto.config();
            final String remappedPath = existingConfig.path().replace(illuminateDataDir, "");

            LOG.debug("Remapping [{}] data adapter's old path [{}] to new path [{}]", dto.name(),
                    existingConfig.path(), remappedPath);

            final var newConfig = existingConfig.toBuilder().path(remappedPath).build();
            // The stored id is copied so the rebuilt DTO refers to the same adapter; only the
            // config path differs from the stored one apart from the scope.
            final var newAdapter = DataAdapterDto.builder()
                    .id(dto.id())
                    .title(dto.title())
                    .description(dto.description())
                    .name(dto.name())
                    .config(newConfig)
                    .scope("ILLUMINATE")
                    .build();

            dbDataAdapterService.forceSave(newAdapter);
        }
    }
}
