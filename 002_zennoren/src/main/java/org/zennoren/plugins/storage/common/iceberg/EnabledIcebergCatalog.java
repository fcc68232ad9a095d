/*
 * Implements IcebergCatalog by delegating to a MongoDBCatalog and adding one fixed set of table
 * properties. createTable writes those properties into new tables, and ensureTableProperties
 * brings already existing tables into line. loadMetadata turns a missing namespace into an empty
 * Optional instead of an exception. Closing it closes the MongoDB catalog, which closes its file
 * access.
 */
package org.zennoren.plugins.storage.common.iceberg;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.iceberg.PartitionSpec;
import org.apache.iceberg.Schema;
import org.apache.iceberg.SortOrder;
import org.apache.iceberg.Table;
import org.apache.iceberg.TableProperties;
import org.apache.iceberg.UpdateProperties;
import org.apache.iceberg.catalog.Namespace;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.exceptions.NoSuchNamespaceException;

/**
 * The archive catalog over the MongoDB catalog. Tables are Parquet tables that drop old metadata
 * files after each commit.
 */
public class EnabledIcebergCatalog implements IcebergCatalog {
    /**
     * createTable and ensureTableProperties both read this map. Values are compared as exact
     * strings, so a stored "10" matches but "010" would be rewritten.
     */
    static final Map<String, String> TABLE_PROPERTIES = Map.of(
            TableProperties.DEFAULT_FILE_FORMAT, "parquet",
            TableProperties.METADATA_DELETE_AFTER_COMMIT_ENABLED, "true",
            TableProperties.METADATA_PREVIOUS_VERSIONS_MAX, "10");

    private final MongoDBCatalog catalog;

    @Inject
    public EnabledIcebergCatalog(MongoDBCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public boolean tableExists(TableIdentifier name) {
        return catalog.tableExists(name);
    }

    @Override
    public Table loadTable(TableIdentifier name) {
        return catalog.loadTable(name);
    }

    /** Tables made before a property was added get it with one commit; nothing is committed when all match. */
    @Override
    public void ensureTableProperties(Table table) {
        final UpdateProperties update = table.updateProperties();
        boolean changed = false;
        for (Map.Entry<String, String> property : TABLE_PROPERTIES.entrySet()) {
            // A missing key gives null, which never equals the wanted value, so absent properties
            // are set as well. For example, a table storing "5" as the previous-versions maximum
            // gets "10".
            if (!property.getValue().equals(table.properties().get(property.getKey()))) {
                update.set(property.getKey(), property.getValue());
                changed = true;
            }
        }
        // When every value already matches, nothing is committed, so MongoDBCatalog neither moves
        // the pointer nor sends a commit event.
        if (changed) {
            update.commit();
        }
    }

    @Override
    public List<TableIdentifier> listTables() {
        return catalog.listAllTables();
    }

    /** Drops the table with its files. */
    @Override
    public void dropTable(TableIdentifier name) {
        // Purge true makes MongoDBCatalog read the last metadata before deleting the pointer. An
        // unknown table returns false, which is ignored here, so no exception is thrown.
        catalog.dropTable(name, true);
    }

    @Override
    public Table createTable(TableIdentifier name, Schema schema, PartitionSpec partitionSpec, SortOrder sortOrder) {
        // The spec, sort order and fixed properties go into the first metadata. Creation commits
        // with no base, so MongoDBCatalog inserts the pointer; an existing table gives
        // AlreadyExistsException.
        return catalog.buildTable(name, schema)
                .withPartitionSpec(partitionSpec)
                .withSortOrder(sortOrder)
                .withProperties(TABLE_PROPERTIES)
                .create();
    }

    @Override
    public void createNamespace(Namespace namespace, NamespaceMetadata metadata) {
        // The metadata is stored as a string map. A namespace that already exists makes
        // MongoDBCatalog throw AlreadyExistsException.
        catalog.createNamespace(namespace, metadata.toProperties());
    }

    @Override
    public boolean namespaceExists(Namespace namespace) {
        return catalog.namespaceExists(namespace);
    }

    @Override
    public Optional<NamespaceMetadata> loadMetadata(Namespace namespace) {
        try {
            // MongoDBCatalog throws NoSuchNamespaceException when no namespace document exists.
            return Optional.of(NamespaceMetadata.fromProperties(catalog.loadNamespaceMetadata(namespace)));
        } catch (NoSuchNamespaceException e) {
            return Optional.empty();
        }
    }

    @Override
    public boolean setProperties(Namespace namespace, NamespaceMetadata namespaceMetadata) {
        // The new map is merged into the stored properties, so stored keys it leaves out stay.
        // This throws for an unknown namespace, and returns false when no stored value changed.
        return catalog.setProperties(namespace, namespaceMetadata.toProperties());
    }

    @Override
    public void close() throws Exception {
        catalog.close();
    }
}
