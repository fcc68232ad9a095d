/*
 * Event record carrying the identifier of a created table. Jackson writes the identifier under
 * table_identifier in dotted string form and parses it back with the converter pair, so the event
 * round-trips as a single string field.
 */
package org.zennoren.plugins.storage.common.iceberg.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter;

public record TableCreatedEvent(@JsonProperty("table_identifier")
                              @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
                              @JsonDeserialize(converter = TableIdentifierConverter.FromString.class)
                              TableIdentifier tableIdentifier) {
}
