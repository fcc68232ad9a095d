/*
 * Describes one archive for REST responses: its id, owning archive configuration, name, message
 * count, time span, past restores and a map of stream entries. It also defines the attribute list
 * and default sorting that a paginated entity table uses to show these archives. The string
 * constants are used both as the JSON property names of the record components and as the attribute
 * ids. This keeps the serialized field names and the table column ids identical.
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import org.zennoren.plugins.storage.server.CatalogEntry;
import org.graylog2.rest.resources.entities.EntityAttribute;
import org.graylog2.rest.resources.entities.EntityDefaults;
import org.graylog2.rest.resources.entities.Sorting;
import org.graylog2.search.SearchQueryField;

public record InstantArchive(
        @JsonProperty(InstantArchive.ID)
        String id,
        @JsonProperty(InstantArchive.ARCHIVE_CONFIG_ID)
        String archiveConfigId,
        @JsonProperty(InstantArchive.ARCHIVE_NAME)
        String archiveName,
        @JsonProperty(InstantArchive.MESSAGE_COUNT)
        long messageCount,
        @JsonProperty(InstantArchive.TIMESTAMP_FROM)
        ZonedDateTime timestampFrom,
        @JsonProperty(InstantArchive.TIMESTAMP_TO)
        ZonedDateTime timestampTo,
        @JsonProperty(InstantArchive.RESTORE_HISTORY)
        List<CatalogEntry.RestoreOperation> restoreHistory,
        @JsonProperty(InstantArchive.STREAM_MAP)
        Map<String, String> streamMap
) {
    /**
     * JSON keys in snake_case; changing one renames the JSON field and the matching table
     * attribute together, since both read the same constant.
     */
    public static final String ID = "id";
    public static final String ARCHIVE_CONFIG_ID = "archive_config_id";
    public static final String ARCHIVE_NAME = "archive_name";
    public static final String MESSAGE_COUNT = "message_count";
    public static final String TIMESTAMP_FROM = "timestamp_from";
    public static final String TIMESTAMP_TO = "timestamp_to";
    public static final String RESTORE_HISTORY = "restore_history";
    public static final String STREAM_MAP = "stream_map";

    /**
     * Tables open sorted by archive name, ascending, through ENTITY_DEFAULTS below.
     */
    public static final String DEFAULT_SORT_FIELD = ARCHIVE_NAME;
    /**
     * Of these five attributes only archive_name is searchable; id is hidden and the rest are
     * shown but neither searchable nor sortable. archive_name leaves sortable at the builder's
     * default. The From and To columns are typed STRING even though the record holds ZonedDateTime
     * values.
     */
    public static final List<EntityAttribute> ENTITY_ATTRIBUTES = List.of(
            EntityAttribute.builder()
                    .id(ID)
                    .title(ID)
                    .type(SearchQueryField.Type.STRING)
                    .hidden(true)
                    .searchable(false)
                    .sortable(false)
                    .build(),
            EntityAttribute.builder()
                    .id(ARCHIVE_NAME)
                    .title("Archive name")
                    .type(SearchQueryField.Type.STRING)
                    .hidden(false)
                    .searchable(true)
                    .build(),
            EntityAttribute.builder()
                    .id(TIMESTAMP_FROM)
                    .title("From")
                    .type(SearchQueryField.Type.STRING)
                    .hidden(false)
                    .searchable(false)
                    .sortable(false)
                    .build(),
            EntityAttribute.builder()
                    .id(TIMESTAMP_TO)
                    .title("To")
                    .type(SearchQueryField.Type.STRING)
                    .hidden(false)
                    .searchable(false)
                    .sortable(false)
                    .build(),
            EntityAttribute.builder()
                    .id(MESSAGE_COUNT)
                    .title("Message count")
                    .type(SearchQueryField.Type.LONG)
                    .hidden(false)
                    .searchable(false)
                    .sortable(false)
                    .build());

    /**
     * Default sort used when a request names none: archive_name, ascending.
     */
    public static final EntityDefaults ENTITY_DEFAULTS = EntityDefaults.builder()
            .sort(Sorting.create(DEFAULT_SORT_FIELD, Sorting.Direction.ASC))
            .build();
}
