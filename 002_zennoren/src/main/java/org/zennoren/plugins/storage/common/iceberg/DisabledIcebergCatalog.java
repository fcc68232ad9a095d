/*
 * Implements IcebergCatalog with every operation, close included, throwing
 * UnsupportedOperationException without touching any catalog. Any call on it therefore fails at
 * once instead of returning empty or default results.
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

public class DisabledIcebergCatalog implements IcebergCatalog {
    @Override
    public boolean tableExists(TableIdentifier name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Table loadTable(TableIdentifier name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void ensureTableProperties(Table table) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<TableIdentifier> listTables() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dropTable(TableIdentifier name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Table createTable(TableIdentifier name, Schema schema, PartitionSpec partitionSpec, SortOrder sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createNamespace(Namespace namespace, NamespaceMetadata metadata) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean namespaceExists(Namespace namespace) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<NamespaceMetadata> loadMetadata(Namespace namespace) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setProperties(Namespace namespace, NamespaceMetadata namespaceMetadata) {
        throw new UnsupportedOperationException();
    }

    /**
     * close() throws as well, so code that closes the catalogs it holds, for example with
     * try-with-resources, fails on this one.
     */
    @Override
    public void close() throws Exception {
        throw new UnsupportedOperationException();
    }
}
