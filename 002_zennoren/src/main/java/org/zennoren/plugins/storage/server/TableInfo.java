/*
 * Groups an Iceberg table identifier with its namespace metadata and, when available, its table
 * statistics, which may be null.
 */
package org.zennoren.plugins.storage.server;

import javax.annotation.Nullable;

import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.NamespaceMetadata;
import org.zennoren.plugins.storage.server.archive.TableStatistics;

public record TableInfo(TableIdentifier tableIdentifier, NamespaceMetadata namespaceMetadata, @Nullable TableStatistics tableStatistics) {



}
