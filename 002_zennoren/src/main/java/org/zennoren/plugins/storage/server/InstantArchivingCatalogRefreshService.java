/*
 * Keeps the MongoDB instant-archiving catalog and the iceberg namespace metadata in step, driven
 * by events on the Guava event bus. Every handler acts only while this node is the leader. Table
 * events refresh catalog entries from iceberg through getTableInfos and populateIcebergData.
 * Config and stream events refresh entries from the archive configurations and push archive and
 * stream names back into the namespace properties. A full sync runs at construction and on every
 * leadership change; it walks the same path over all tables and all configs.
 */
package org.zennoren.plugins.storage.server;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import io.opentelemetry.instrumentation.annotations.WithSpan;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.NamespaceMetadata;
import org.zennoren.plugins.storage.common.iceberg.events.TableCommittedEvent;
import org.zennoren.plugins.storage.common.iceberg.events.TableCreatedEvent;
import org.zennoren.plugins.storage.common.iceberg.events.TableDeletedEvent;
import org.zennoren.plugins.storage.server.archive.InstantArchivingReader;
import org.zennoren.plugins.storage.server.archive.TableStatistics;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfigurationService;
import org.graylog2.cluster.leader.LeaderChangedEvent;
import org.graylog2.cluster.leader.LeaderElectionService;
import org.graylog2.streams.events.StreamsChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InstantArchivingCatalogRefreshService {
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingCatalogRefreshService.class);

    private final InstantArchivingCatalogService catalogService;
    private final IcebergCatalog icebergCatalog;
    private final InstantArchivingReader instantArchivingReader;
    private final LeaderElectionService leaderElectionService;
    private final InstantArchivingConfigurationService instantArchivingConfigurationService;
    private final InstantArchivingStreamService instantArchivingStreamService;

    @Inject
    public InstantArchivingCatalogRefreshService(InstantArchivingCatalogService catalogService,
                                                 IcebergCatalog icebergCatalog,
                                                 InstantArchivingReader instantArchivingReader,
                                                 EventBus eventBus,
                                                 LeaderElectionService leaderElectionService,
                                                 InstantArchivingConfigurationService instantArchivingConfigurationService,
                                                 InstantArchivingStreamService instantArchivingStreamService) {
        this.catalogService = catalogService;
        this.icebergCatalog = icebergCatalog;
        this.instantArchivingReader = instantArchivingReader;
        this.leaderElectionService = leaderElectionService;
        this.instantArchivingConfigurationService = instantArchivingConfigurationService;
        this.instantArchivingStreamService = instantArchivingStreamService;

        // Registration turns every @Subscribe method below into a handler on this bus.
        eventBus.register(this);

        // Run a full sync once on start up.
        if (leaderElectionService.isLeader()) {
            // Runs inside the constructor, and InstantArchivingModule binds this class as an eager
            // singleton, so the first sync happens when the injector starts. A node that becomes
            // leader later syncs in handleLeaderChangedEvent instead.
            fullSync();
        }
    }

    @Subscribe
    @WithSpan
    public void handleLeaderChangedEvent(LeaderChangedEvent leaderChangedEvent) {
        // The event fires on any leadership change, so the check keeps non-leaders from syncing.
        // Each new leader rebuilds the catalog with a full sync.
        if(leaderElectionService.isLeader()) {
            fullSync();
        }
    }

    @Subscribe
    @WithSpan
    public void handleTableCommitted(TableCommittedEvent event) {
        if(leaderElectionService.isLeader()) {
            // Only the iceberg fields and statistics of this one table are refreshed. If its
            // namespace has no metadata, getTableInfos returns an empty list and nothing is
            // written.
            catalogService.populateIcebergData(getTableInfos(List.of(event.tableIdentifier())));
        }
    }

    @Subscribe
    @WithSpan
    public void handleTableCreated(TableCreatedEvent event) {
        if(leaderElectionService.isLeader()) {
            List<TableIdentifier> tableIdentifierList = List.of(event.tableIdentifier());
            catalogService.populateIcebergData(getTableInfos(tableIdentifierList));
            // All configs are offered because the new table's metadata may lack current names. The
            // write step uses only the config whose id matches the table's metadata.
            writeArchiveConfigDataToIcebergCatalog(instantArchivingConfigurationService.streamAll().toList(), tableIdentifierList);
        }
    }

    @Subscribe
    @WithSpan
    public void handleTableDeleted(TableDeletedEvent event) {
        if(leaderElectionService.isLeader()) {
            // The lookup matches the identifier's string form, which is the form
            // populateIcebergData stores.
            Optional<CatalogEntry> catalogEntry = catalogService.findByIcebergTableIdentifier(event.tableIdentifier());
            catalogEntry.ifPresent(entry -> {

                // if the config entry has been deleted, we want to also remove the catalog entry.
                // Otherwise, we just unlink the iceberg table
                if (instantArchivingConfigurationService.get(entry.archiveConfigId()).isEmpty() &&
                        CollectionUtils.isEmpty(entry.restoreHistory())) {
                    catalogService.delete(entry);
                } else {
                    // The entry, including its restore history, is kept. Its table identifier,
                    // record count and timestamps are unset so it no longer points at the deleted
                    // table.
                    catalogService.clearTableIdentifiers(List.of(event.tableIdentifier()));
                }
            });
        }
    }

    @Subscribe
    @WithSpan
    public void handleInstantArchivingConfigUpdate(InstantArchivingConfigUpdateEvent configUpdateEvent) {
        if(leaderElectionService.isLeader()) {
            // If the id no longer resolves to a configuration, the event is ignored.
            Optional<InstantArchivingConfiguration> optionalConfig = instantArchivingConfigurationService.get(configUpdateEvent.configId());
            optionalConfig.ifPresent(config -> {
                List<InstantArchivingConfiguration> configList = List.of(config);
                catalogService.populateArchiveConfigs(configList);
                // Every table is offered, but the write step changes only tables whose namespace
                // metadata names this config's id.
                writeArchiveConfigDataToIcebergCatalog(configList, icebergCatalog.listTables());
            });
        }
    }

    @Subscribe
    @WithSpan
    public void handleInstantArchivingConfigDelete(InstantArchivingConfigDeleteEvent configDeleteEvent) {
        if(leaderElectionService.isLeader()) {
            // Entries of the deleted config that have no table are removed. Entries still linked
            // to a table stay, minus the enabled flag, until handleTableDeleted sees their table
            // go.
            catalogService.removeOrphans(List.of(configDeleteEvent.configId()));
        }
    }

    @Subscribe
    public void handleStreamChangedEvent(StreamsChangedEvent streamsChangedEvent) {
        // Only the leader node acts on this event.
        if (!leaderElectionService.isLeader()) {
            return;
        }
        // The chain runs from the changed stream ids to the configs using them, to their catalog
        // entries, to those entries' tables. Any null identifiers are skipped by the nonNull
        // filter in the write step.
        List<InstantArchivingConfiguration> affectedConfigs = instantArchivingConfigurationService.findByStreamIds(streamsChangedEvent.streamIds());
        List<CatalogEntry> affectedCatalogEntries = catalogService.findForArchiveConfigs(affectedConfigs);
        List<TableIdentifier> affectedTableIdentifiers = affectedCatalogEntries.stream().map(CatalogEntry::icebergTableIdentifier).toList();

        // Catalog stream names are refreshed before being pushed to these configs' tables.
        synchronizeArchiveConfigs(affectedConfigs);
        writeArchiveConfigDataToIcebergCatalog(affectedConfigs, affectedTableIdentifiers);
    }

    /**
     * Order matters here. Table identifiers are written before synchronizeArchiveConfigs, because
     * removeOrphans deletes entries whose iceberg_table_identifier is null. With the order
     * reversed, entries whose tables exist but were not yet linked would be deleted along with
     * their restore history.
     */
    @WithSpan
    private void fullSync() {
        // Fetch all the configurations from the database
        List<InstantArchivingConfiguration> allArchivingConfigs = instantArchivingConfigurationService.streamAll().toList();

        // Fetch all of the tables in the iceberg catalog
        List<TableIdentifier> allTableIdentifiers = icebergCatalog.listTables();

        // update the catalog with the iceberg information
        populateTableInfoFromIcebergCatalog(allTableIdentifiers);

        // update the catalog with the instant archiving configuration information
        synchronizeArchiveConfigs(allArchivingConfigs);

        // update the iceberg table metadata with latest info from the archive configs
        writeArchiveConfigDataToIcebergCatalog(allArchivingConfigs, allTableIdentifiers);
    }

    /**
     * Deleting and then upserting rebuilds a config's entry that has no table from the config
     * alone: archive_config_id, archive_name and stream_map. Entries linked to a table survive,
     * lose instant_archiving_enabled, and then get their name and streams refreshed.
     */
    private void synchronizeArchiveConfigs(List<InstantArchivingConfiguration> allArchivingConfigs) {
        List<String> configIds = allArchivingConfigs.stream().map(InstantArchivingConfiguration::id).toList();
        // first delete the entries of these configs that have no iceberg table, then populate the archive configs again.
        catalogService.removeOrphans(configIds);
        catalogService.populateArchiveConfigs(allArchivingConfigs);
    }

    /**
     * With an empty table list, every entry loses its identifier, since
     * clearOrphanTableIdentifiers spares only config ids found among the tables.
     */
    private void populateTableInfoFromIcebergCatalog(List<TableIdentifier> allTableIdentifiers) {
        List<TableInfo> tableInfos = getTableInfos(allTableIdentifiers);

        catalogService.populateIcebergData(tableInfos);

        // Make sure that any deleted/missing tables get their identifiers cleared.
        catalogService.clearOrphanTableIdentifiers(tableInfos);
    }

    /**
     * For each table, the namespace metadata names one archive config. When that config is in the
     * list, its archive name and stream names are written into the namespace properties; other
     * tables are left alone. Collectors.toMap throws IllegalStateException if two configs share an
     * id.
     */
    private void writeArchiveConfigDataToIcebergCatalog(List<InstantArchivingConfiguration> archivingConfigurationList,
                                                        List<TableIdentifier> tableIdentifiers) {
        Map<String, InstantArchivingConfiguration> archivingConfigurationById = archivingConfigurationList.stream()
                .collect(
                        Collectors.toMap(
                                InstantArchivingConfiguration::id,
                                obj -> obj
                        )
                );

        tableIdentifiers.stream()
                .filter(Objects::nonNull)
                .forEach(tid -> icebergCatalog.loadMetadata(tid.namespace()).ifPresent(metadata -> {
                    InstantArchivingConfiguration catalogArchiveConfig = archivingConfigurationById.get(metadata.archiveConfigId());

                    if (Objects.nonNull(catalogArchiveConfig)) {
                        // currentMetadata carries a rename into the stream write below, so the
                        // second setProperties does not restore the old archive name.
                        NamespaceMetadata currentMetadata = metadata;
                        if (catalogArchiveConfig.archiveName() != null && !catalogArchiveConfig.archiveName().equals(metadata.archiveName())) {
                            currentMetadata = metadata.withArchiveName(catalogArchiveConfig.archiveName());
                            icebergCatalog.setProperties(tid.namespace(), currentMetadata);
                        }

                        Map<String, String> catalogStreamNames = instantArchivingStreamService.getCatalogStreamNamesByIdMap(catalogArchiveConfig);
                        Map<String, String> metaDataStreamMap = metadata.streamNamesByIdMap();

                        // we only want to update the iceberg table metadata if we have new streams that it doesn't have.
                        // Stream removals from archive configs are not handled here.
                        if (! catalogStreamNames.isEmpty() && !catalogStreamNames.equals(metaDataStreamMap)) {
                            // putAll merges rather than replaces. Metadata {a=Old} and catalog
                            // {a=New, b=B} give {a=New, b=B}, and ids present only in the metadata
                            // stay.
                            metaDataStreamMap.putAll(catalogStreamNames);

                            icebergCatalog.setProperties(tid.namespace(), currentMetadata.withStreamNamesByIdMap(metaDataStreamMap));
                        }
                    }
                }));
    }

    private List<TableInfo> getTableInfos(List<TableIdentifier> tableIdentifiers) {
        // flatMap drops tables whose namespace has no metadata, so the result can be shorter than
        // the input.
        return tableIdentifiers.stream().flatMap(tableIdentifier -> {
            Optional<NamespaceMetadata> namespaceMetadata = icebergCatalog.loadMetadata(tableIdentifier.namespace());

            if (namespaceMetadata.isEmpty()) {
                return Stream.empty();
            }

            // Statistics stay null when reading fails, and populateIcebergData then unsets
            // record_count and both timestamps rather than keeping old values. Only IOException is
            // caught; any other exception ends the whole list.
            TableStatistics tableStats = null;

            try {
                tableStats = instantArchivingReader.getTableStatistics(tableIdentifier);
            } catch (IOException e) {
                LOG.warn("Unable to get statistics for iceberg table <{}>", tableIdentifier);
            }

            return Stream.of(new TableInfo(tableIdentifier, namespaceMetadata.get(), tableStats));
        }).toList();
    }
}
