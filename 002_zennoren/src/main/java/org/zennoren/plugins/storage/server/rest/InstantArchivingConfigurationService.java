/*
 * Stores instant archiving configurations in MongoDB and reports changes to them on the cluster
 * event bus. Saves are validated first, then written, then announced with an update event; deletes
 * are announced with a delete event. Paginated listing, lookup by stream and bulk enable or
 * disable go straight to the typed collection. The service registers on the local event bus, and
 * when a stream is deleted it removes that stream id from every configuration that lists it.
 */
package org.zennoren.plugins.storage.server.rest;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.primitives.Ints;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;

import org.bson.conversions.Bson;
import org.zennoren.plugins.storage.server.InstantArchivingConfigDeleteEvent;
import org.zennoren.plugins.storage.server.InstantArchivingConfigUpdateEvent;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoCollections;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.database.filtering.DbQueryCreator;
import org.graylog2.events.ClusterEventBus;
import org.graylog2.rest.PaginationParameters;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.streams.events.StreamDeletedEvent;

/**
 * Singleton, so the index creation and event-bus registration in the constructor happen once per
 * injector.
 */
@Singleton
public class InstantArchivingConfigurationService extends PaginatedDbService<InstantArchivingConfiguration> {
    public static final String COLLECTION_NAME = "instant_archiving_config";
    private final ClusterEventBus clusterEventBus;
    private final MongoCollection<InstantArchivingConfiguration> collection;

    @Inject
    public InstantArchivingConfigurationService(
            MongoConnection mongoConnection,
            MongoJackObjectMapperProvider objectMapperProvider,
            MongoCollections mongoCollections,
            ClusterEventBus clusterEventBus,
            EventBus eventBus) {
        super(mongoConnection, objectMapperProvider, InstantArchivingConfiguration.class, COLLECTION_NAME);
        // Unique index on archive_name, so MongoDB itself refuses a second configuration with the
        // same name.
        db.createIndex(new BasicDBObject(InstantArchivingConfiguration.ARCHIVE_NAME, 1), new BasicDBObject("unique", true));
        // Typed collection used by the query and update methods below, alongside the base class's
        // own collection.
        this.collection = mongoCollections.get(COLLECTION_NAME, InstantArchivingConfiguration.class);
        this.clusterEventBus = clusterEventBus;
        // Registering is what makes the @Subscribe handler below receive StreamDeletedEvent.
        eventBus.register(this);
    }

    /**
     * Validation runs before the write, so an invalid config is neither stored nor announced; the
     * event carries the id of the returned record.
     */
    @Override
    public InstantArchivingConfiguration save(InstantArchivingConfiguration config) {
        validateConfig(config);
        InstantArchivingConfiguration savedConfig = super.save(config);
        clusterEventBus.post(new InstantArchivingConfigUpdateEvent(savedConfig.id()));
        return savedConfig;
    }

    @Override
    public int delete(String id) {
        // The delete event is posted whatever the count, including 0 when no document had that id.
        int deleted = super.delete(id);
        clusterEventBus.post(new InstantArchivingConfigDeleteEvent(id));
        return deleted;
    }

    private void validateConfig(InstantArchivingConfiguration configuration) {
        String archiveName = configuration.archiveName();
        // Name must start with a lowercase letter or digit, followed only by lowercase letters,
        // digits, '_', '-' or '+'. Example: "web-logs_1" passes, while "Web" and "_logs" fail.
        if (!archiveName.matches("^[a-z0-9][a-z0-9_\\-+]*$")) {
            throw new BadRequestException("The archive name should begin with a letter or a number, be in lowercase, and may consist of alphanumeric characters along with \'_\', \'-\', and \'+\'.");
        }
        // A rename is checked only when the id already exists in storage; a new config, or an id
        // with no stored document, skips this check.
        if (Objects.nonNull(configuration.id())) {
            get(configuration.id()).ifPresent(existingConfig -> {
                if (!existingConfig.archiveName().equals(configuration.archiveName())) {
                    throw new BadRequestException("Changing the archive name for existing configurations is forbidden");
                }
            });
        }
        // An empty stream set is rejected here, but the stream-deletion handler can later leave a
        // stored config with no streams.
        if (configuration.streamIds().isEmpty()) {
            throw new BadRequestException("Configure at least one stream that should be archived");
        }

    }

    public PageListResponse<InstantArchivingConfiguration> findPaginated(PaginationParameters paginationParams) {
        // Filter is built from the request's query text using this record's attribute list, with
        // no extra filters added.
        final Bson dbQuery = new DbQueryCreator("archive_name", InstantArchivingConfiguration.ENTITY_ATTRIBUTES)
                .createDbQuery(List.of(), paginationParams.getQuery());
        // Only an order of "desc", in any case, sorts descending; any other value, or null, sorts
        // ascending.
        final Bson dbSort = "desc".equalsIgnoreCase(paginationParams.getOrder()) ? Sorts.descending(paginationParams.getSortBy()) : Sorts.ascending(paginationParams.getSortBy());

        PaginatedList<InstantArchivingConfiguration> paginatedList = collection
                .find(dbQuery)
                .sort(dbSort)
                .limit(paginationParams.getPerPage())
                .skip(paginationParams.getPerPage() * Math.max(0, paginationParams.getPage() - 1))
                .into(new PaginatedList<>(
                        new ArrayList<>(),
                        Ints.saturatedCast(collection.countDocuments(dbQuery)),
                        paginationParams.getPage(),
                        paginationParams.getPerPage()));

        final PaginatedList.PaginationInfo pagination = paginatedList.pagination();
        return PageListResponse.create(paginationParams.getQuery(),
                pagination,
                pagination.total(),
                paginationParams.getSortBy(),
                paginationParams.getOrder(),
                paginatedList.stream().toList(),
                InstantArchivingConfiguration.ENTITY_ATTRIBUTES,
                InstantArchivingConfiguration.ENTITY_DEFAULTS);
    }

    /**
     * Matches configs whose stream_ids array holds at least one of the given ids; an empty set
     * matches none.
     */
    public List<InstantArchivingConfiguration> findByStreamIds(final ImmutableSet<String> streamIds) {
        final FindIterable<InstantArchivingConfiguration> instantArchivingConfigurations =
                collection.find(Filters.in(InstantArchivingConfiguration.STREAM_IDS, streamIds));
        return StreamSupport.stream(instantArchivingConfigurations.spliterator(), false).toList();
    }

    public void setEnabledStatus(InstantArchivingSetConfigEnabledRequest archivingSetConfigEnabledRequest) {
        // An empty id list skips the update entirely instead of sending an empty $in to MongoDB.
        if (!archivingSetConfigEnabledRequest.configIds().isEmpty()) {
            collection.updateMany(
                    Filters.in("_id", archivingSetConfigEnabledRequest.configIds()),
                    Updates.set(
                            InstantArchivingConfiguration.ENABLED,
                            archivingSetConfigEnabledRequest.enabled()));
        }
    }

    /**
     * Runs on the local EventBus; $pull drops the deleted stream id from each matching config's
     * stream_ids and leaves the other ids in place.
     */
    @Subscribe
    private void handleStreamDeletionEvent(final StreamDeletedEvent streamDeletedEvent) {
        collection.updateMany(
                Filters.in(
                        InstantArchivingConfiguration.STREAM_IDS,
                        streamDeletedEvent.streamId()),
                Updates.pull(
                        InstantArchivingConfiguration.STREAM_IDS,
                        streamDeletedEvent.streamId()));
    }
}
