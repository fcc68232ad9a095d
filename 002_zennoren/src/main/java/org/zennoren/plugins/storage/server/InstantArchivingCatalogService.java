/*
 * Stores one catalog entry per archive configuration in a MongoDB collection and provides the
 * queries and bulk writes the refresh service relies on. Entries are addressed by
 * archive_config_id. populateIcebergData upserts table identifier, name, streams and statistics
 * taken from iceberg, and populateArchiveConfigs upserts name and streams taken from the
 * configuration. clearOrphanTableIdentifiers, clearTableIdentifiers and removeOrphans unlink or
 * delete entries whose table or config is gone. The restore-history methods add or pull single
 * operations in place.
 */
package org.zennoren.plugins.storage.server;

import com.google.common.primitives.Ints;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.iceberg.catalog.TableIdentifier;
import org.bson.conversions.Bson;
import org.zennoren.plugins.storage.common.iceberg.NamespaceMetadata;
import org.zennoren.plugins.storage.server.archive.TableStatistics;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.graylog2.database.MongoCollections;
import org.graylog2.database.PaginatedList;

/**
 * Database service manager
 */
@Singleton
public class InstantArchivingCatalogService {

    public static final String COLLECTION_NAME = "instant_archiving_catalog";

    private final MongoCollection<CatalogEntry> collection;
    private final InstantArchivingStreamService instantArchivingStreamService;

    @Inject
    public InstantArchivingCatalogService(final MongoCollections mongoCollections,
                                          InstantArchivingStreamService instantArchivingStreamService) {
        this.collection = mongoCollections.get(COLLECTION_NAME, CatalogEntry.class);
        this.instantArchivingStreamService = instantArchivingStreamService;
        // The unique index allows at most one entry per archive_config_id, which lets the upserts
        // below address a single document by that field alone.
        this.collection.createIndexes(List.of(
                // we only want to have one of these per config id, but it might not be set to a value
                new IndexModel(Indexes.ascending("archive_config_id"), new IndexOptions().unique(true))
        ));
    }

    public PaginatedList<CatalogEntry> find(Bson dbQuery,
                                                  Bson dbSort,
                                                  int page,
                                                  int perPage) {
        // Pages are 1-based: page 3 with perPage 50 skips 100 documents, and page 0 or below
        // behaves as page 1. saturatedCast clamps the total count to the int range.
        return collection.find(dbQuery).sort(dbSort)
                .limit(perPage).skip(perPage * Math.max(0, page - 1))
                .into(new PaginatedList<>(new ArrayList<>(),
                        Ints.saturatedCast(collection.countDocuments(dbQuery)),
                        page, perPage));
    }

    public Iterable<CatalogEntry> find() {
        return collection.find();
    }

    public Optional<CatalogEntry> findById(String catalogId) {
        return StreamSupport.stream(find(Filters.eq("_id", catalogId)).spliterator(), false).findFirst();
    }

    public Optional<CatalogEntry> findByIcebergTableIdentifier(TableIdentifier tableIdentifier) {
        // The query matches the identifier's toString form, which is how populateIcebergData
        // stores it.
        return StreamSupport.stream(find(Filters.eq("iceberg_table_identifier", tableIdentifier.toString())).spliterator(), false).findFirst();
    }

    public Stream<CatalogEntry> find(List<String> ids) {
        return StreamSupport.stream(find(Filters.in("_id", ids)).spliterator(), false);
    }

    public Iterable<CatalogEntry> find(Bson filter) {
        return collection.find(filter);
    }

    public void save(List<CatalogEntry> entries) {
        collection.insertMany(entries);
    }

    public boolean delete(CatalogEntry catalogEntry) {
        // Returns true only if a document with this id existed and was removed.
        return collection.deleteOne(Filters.eq("_id", catalogEntry.id())).getDeletedCount() > 0;
    }

    public Optional<CatalogEntry> findForArchiveConfigId(String archiveConfigId) {
        return StreamSupport.stream(find(Filters.eq("archive_config_id", archiveConfigId)).spliterator(), false).findFirst();
    }

    public List<CatalogEntry> findForArchiveConfigs(List<InstantArchivingConfiguration> instantArchivingConfigurations) {
        List<String> configIds = instantArchivingConfigurations.stream().map(InstantArchivingConfiguration::id).toList();
        // Configs without an entry are simply absent, so the result can be shorter than the input.
        return StreamSupport.stream(find(Filters.in("archive_config_id", configIds)).spliterator(), false).toList();
    }

    public void addRestoreOperation(String archiveId, CatalogEntry.RestoreOperation operation) {
        // addToSet won't add duplicates
        collection.updateOne(Filters.in("_id", archiveId), Updates.addToSet("restore_history", operation));
    }

    public void removeRestoreOperation(String archiveId, CatalogEntry.RestoreOperation operation) {
        // pull removes every element of restore_history equal to the given operation.
        collection.updateOne(Filters.in("_id", archiveId), Updates.pull("restore_history", operation));
    }

    /**
     * Builds one upsert per table, keyed by the archive_config_id in its namespace metadata, so a
     * table whose config has no entry yet gets a new entry carrying that id. All updates go in one
     * bulk write, which is skipped for an empty list.
     */
    public void populateIcebergData(List<TableInfo> tables) {
        List<UpdateOneModel<CatalogEntry>> writeOps = tables.stream().map(tableInfo -> {
            NamespaceMetadata metadata = tableInfo.namespaceMetadata();

            ArrayList<Bson> updates = new ArrayList<>();

            updates.add(Updates.set("iceberg_table_identifier", tableInfo.tableIdentifier().toString()));

            // A null name or an empty stream map leaves the stored value untouched instead of
            // wiping it.
            if (metadata.archiveName() != null) {
                updates.add(Updates.set("archive_name", metadata.archiveName()));
            }

            Map<String, String> streamNamesByIdMap = metadata.streamNamesByIdMap();
            if (streamNamesByIdMap != null && !streamNamesByIdMap.isEmpty()) {
                updates.add(Updates.set("stream_map", streamNamesByIdMap));
            }

            // Missing statistics remove the stored count and timestamps rather than leaving old
            // numbers.
            if (tableInfo.tableStatistics() == null) {
                updates.add(Updates.unset("record_count"));
                updates.add(Updates.unset("min_timestamp"));
                updates.add(Updates.unset("max_timestamp"));
            } else {
                TableStatistics stats = tableInfo.tableStatistics();
                updates.add(Updates.set("record_count", stats.recordCount()));
                updates.add(Updates.set("min_timestamp", stats.minTimestamp()));
                updates.add(Updates.set("max_timestamp", stats.maxTimestamp()));
            }

            return new UpdateOneModel<CatalogEntry>(
                    Filters.eq("archive_config_id", metadata.archiveConfigId()),
                    Updates.combine(updates),
                    new UpdateOptions().upsert(true)
            );
        }).toList();

        if (!writeOps.isEmpty()) {
            collection.bulkWrite(writeOps);
        }
    }

    /**
     * An empty list matches every entry and unsets all identifiers. Entries whose config id is in
     * the list keep the identifier they have.
     */
    public void clearOrphanTableIdentifiers(List<TableInfo> allTables) {
        List<String> archiveConfigIds = allTables.stream().map(tableInfo -> tableInfo.namespaceMetadata().archiveConfigId()).toList();

        // We need to remove the iceberg_table_identifier field from any catalog entry when the archiveConfigId doesn't
        // match any of the tables we've queried for
        collection.updateMany(
                Filters.not(Filters.in("archive_config_id", archiveConfigIds)),
                Updates.unset("iceberg_table_identifier")
        );
    }


    public void clearTableIdentifiers(List<TableIdentifier> tableIdentifiers) {
        // The set drops duplicate identifiers. Besides the link, the statistics written by
        // populateIcebergData are unset.
        Set<String> stringIds = tableIdentifiers.stream().map(TableIdentifier::toString).collect(Collectors.toSet());
        collection.updateMany(
                Filters.in("iceberg_table_identifier", stringIds),
                Updates.combine(
                        Updates.unset("iceberg_table_identifier"),
                        Updates.unset("min_timestamp"),
                        Updates.unset("max_timestamp"),
                        Updates.unset("record_count")
                )
        );
    }


    /**
     * Given a list of archive configs, populate the catalog with them.  Either we update the existing catalog
     * entry (found by configuration id), or we add a new one.
     * @param configurations List of Archive configurations
     */
    public void populateArchiveConfigs(List<InstantArchivingConfiguration> configurations) {
        // When a config has streams, it costs one extra read of its current entry before the bulk
        // write.
        List<UpdateOneModel<CatalogEntry>> writeOps = configurations.stream().map(archiveConfig -> {
            Map<String, String> configStreamNamesByIdMap = instantArchivingStreamService.getCatalogStreamNamesByIdMap(archiveConfig);
            Bson update;
            if (configStreamNamesByIdMap.isEmpty()) {
                // With no streams, only the name is written and any stored stream map stays.
                update = Updates.set("archive_name", archiveConfig.archiveName());
            } else {
                // Merge the config's streams into the existing stream map of the catalog entry, which may be missing.
                Optional<Map<String, String>> existingStreamMap = findForArchiveConfigId(archiveConfig.id())
                        .map(CatalogEntry::streamMap);
                // With no entry, or no stream map, the merge starts empty. For example, stored
                // {s1=A} and config {s2=B} give {s1=A, s2=B}; ids removed from the config stay in
                // the map.
                Map<String, String> mergedStreamMap = existingStreamMap.orElseGet(HashMap::new);
                mergedStreamMap.putAll(configStreamNamesByIdMap);

                update = Updates.combine(
                        Updates.set("archive_name", archiveConfig.archiveName()),
                        Updates.set("stream_map", mergedStreamMap)
                );
            }

            return new UpdateOneModel<CatalogEntry>(
                    Filters.eq("archive_config_id", archiveConfig.id()),
                    update,
                    new UpdateOptions().upsert(true)
            );
        }).toList();

        if (!writeOps.isEmpty()) {
            collection.bulkWrite(writeOps);
        }
    }

    /**
     * Deletes the catalog entries of the given archive configurations that have no iceberg table associated with them,
     * and removes the enabled flag from the remaining entries of those configurations.
     * @param archiveConfigIds The archive configuration ids whose catalog entries are handled.
     */
    public void removeOrphans(List<String> archiveConfigIds) {
        // The null filter matches entries where iceberg_table_identifier is null or missing.
        collection.deleteMany(
                Filters.and(
                    Filters.in("archive_config_id", archiveConfigIds),
                    Filters.eq("iceberg_table_identifier", null)
                )
        );

        // Runs after the delete, so it only touches entries still linked to a table.
        collection.updateMany(
                Filters.in("archive_config_id", archiveConfigIds),
                Updates.unset("instant_archiving_enabled")
        );
    }
}
