package org.zennoren.plugins.storage.common.iceberg.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter;

/**
 * Posted after a commit changed a table.
 */
public record TableCommittedEvent(@JsonProperty("table_identifier")
                              @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
                              @JsonDeserialize(converter = TableIdentifierConverter.FromString.class)
                              TableIdentifier tableIdentifier) {
}
