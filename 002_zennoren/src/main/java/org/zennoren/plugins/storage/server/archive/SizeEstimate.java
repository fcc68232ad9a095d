/*
 * Immutable estimate of how many rows, bytes and files a table holds between two instants,
 * serialized to JSON with snake_case property names. The table identifier is written as a string
 * through TableIdentifierConverter rather than as a nested object.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;

import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter;

public record SizeEstimate(
        @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
        @JsonProperty("table_identifier")
        TableIdentifier tableIdentifier,
        @JsonProperty("from")
        Instant from,
        @JsonProperty("to")
        Instant to,
        @JsonProperty("row_count")
        long rowCount,
        @JsonProperty("size_bytes")
        long sizeBytes,
        @JsonProperty("files_count")
        int filesCount
) {
}
