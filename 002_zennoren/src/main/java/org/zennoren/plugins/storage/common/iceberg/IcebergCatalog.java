/*
 * Table and namespace operations of the archive catalog: checking, loading, creating, listing and
 * dropping tables, and creating namespaces and reading or updating their NamespaceMetadata.
 * EnabledIcebergCatalog implements it over MongoDBCatalog, and its close closes that catalog's
 * FileIO.
 */
package org.zennoren.plugins.storage.common.iceberg;

import java.util.List;
import java.util.Optional;

import org.apache.iceberg.PartitionSpec;
import org.apache.iceberg.Schema;
import org.apache.iceberg.SortOrder;
import org.apache.iceberg.Table;
import org.apache.iceberg.catalog.Namespace;
import org.apache.iceberg.catalog.TableIdentifier;

/**
 * The archive tables and their namespaces, whose metadata names the archive they belong to.
 */
public interface IcebergCatalog extends AutoCloseable {
    boolean tableExists(TableIdentifier name);

    Table loadTable(TableIdentifier name);

    /**
     * In EnabledIcebergCatalog this commits only the properties whose values differ, and commits
     * nothing when all match.
     */
    void ensureTableProperties(Table table);

    List<TableIdentifier> listTables();

    void dropTable(TableIdentifier name);

    Table createTable(TableIdentifier name, Schema schema, PartitionSpec partitionSpec, SortOrder sortOrder);

    void createNamespace(Namespace namespace, NamespaceMetadata metadata);

    boolean namespaceExists(Namespace namespace);

    /**
     * Empty when the namespace does not exist, rather than an exception.
     */
    Optional<NamespaceMetadata> loadMetadata(Namespace namespace);

    boolean setProperties(Namespace namespace, NamespaceMetadata namespaceMetadata);
}
