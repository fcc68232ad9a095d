package org.zennoren.plugins.storage.common.iceberg;

import org.apache.iceberg.Schema;
import org.apache.iceberg.catalog.Namespace;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.types.Types;

/**
 * The schema of every archive table, and where the table of an archive lives.
 */
public final class IcebergCatalogSchema {
    static final String ROOT_NAMESPACE = "instant_archiving";
    static final String TABLE_NAME = "messages";

    public static final Schema SCHEMA = new Schema(
            Types.NestedField.required(1, "id", Types.StringType.get()),
            Types.NestedField.required(2, "timestamp", Types.TimestampType.withZone()),
            Types.NestedField.required(3, "raw", Types.BinaryType.get()),
            Types.NestedField.required(4, "streams", Types.ListType.ofRequired(6, Types.StringType.get())),
            Types.NestedField.optional(5, "ingested_index", Types.StringType.get()));

    private IcebergCatalogSchema() {
    }

    /**
     * One table per archive name and config id, e.g. "instant_archiving.web.64f0….messages".
     */
    public static TableIdentifier tableIdentifier(String archiveName, String archiveConfigId) {
        return TableIdentifier.of(Namespace.of(ROOT_NAMESPACE, archiveName, archiveConfigId), TABLE_NAME);
    }
}
