/*
 * Stored configuration for instant archiving: a uniquely named archive, an enabled flag, the
 * streams it covers and an optional retention time. The same record is the MongoDB document,
 * through the mongojack annotations, and the REST payload. The constants name the document fields
 * that the configuration service filters and updates on, and they also serve as attribute ids for
 * the paginated table.
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.graylog2.rest.resources.entities.EntityAttribute;
import org.graylog2.rest.resources.entities.EntityDefaults;
import org.graylog2.rest.resources.entities.Sorting;
import org.graylog2.search.SearchQueryField;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * id maps to the document's _id and is stored as an ObjectId; retentionTime may be null.
 */
public record InstantArchivingConfiguration(
        @Id
        @ObjectId
        @JsonProperty(InstantArchivingConfiguration.ID)
        String id,
        @JsonProperty(InstantArchivingConfiguration.ARCHIVE_NAME)
        String archiveName,
        @JsonProperty(InstantArchivingConfiguration.ENABLED)
        boolean enabled,
        @JsonProperty(InstantArchivingConfiguration.STREAM_IDS)
        Set<String> streamIds,
        @Nullable
        @JsonProperty(InstantArchivingConfiguration.RETENTION_TIME)
        Duration retentionTime
) {
    public static final String ID = "id";
    public static final String ARCHIVE_NAME = "archive_name";
    public static final String ENABLED = "enabled";
    public static final String STREAM_IDS = "stream_ids";
    public static final String RETENTION_TIME = "retention_time";

    /**
     * Default table order is by archive name, ascending, through ENTITY_DEFAULTS.
     */
    public static final String DEFAULT_SORT_FIELD = ARCHIVE_NAME;
    /**
     * Archive name, stream ids and enabled are searchable, which lets the service's paginated
     * query filter on them; id is hidden and not searchable.
     */
    public static final List<EntityAttribute> ENTITY_ATTRIBUTES = List.of(EntityAttribute.builder()
            .id(ID)
            .title(ID)
            .type(SearchQueryField.Type.STRING)
            .hidden(true)
            .searchable(false)
            .sortable(false)
            .build(), EntityAttribute.builder()
            .id(ARCHIVE_NAME)
            .title("Archive name")
            .type(SearchQueryField.Type.STRING)
            .hidden(false)
            .searchable(true)
            .build(), EntityAttribute.builder()
            .id(STREAM_IDS)
            .title("Stream ids")
            .type(SearchQueryField.Type.STRING)
            .hidden(false)
            .searchable(true)
            .build(), EntityAttribute.builder()
            .id(ENABLED)
            .title("Enabled")
            .type(SearchQueryField.Type.BOOLEAN)
            .hidden(false)
            .searchable(true)
            .build());

    public static final EntityDefaults ENTITY_DEFAULTS = EntityDefaults.builder()
            .sort(Sorting.create(DEFAULT_SORT_FIELD, Sorting.Direction.ASC))
            .build();
}
