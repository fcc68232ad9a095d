/*
 * Keeps forwarder records in MongoDB through the private Forwarders service and offers lookup,
 * filtered paging, create, update, raw save and delete. Every single-record read ends in
 * toResponse, which throws NotFoundException on a miss and puts the bound input profile into the
 * response context. Create and update call inputProfileService.get on any requested profile before
 * saving, and create rejects a node id already stored. Update and delete go through get, so they
 * accept an id or a node id alike.
 */
package org.zennoren.plugins.forwarder.rest.service.impl;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.rest.models.PaginatedResponse;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.zennoren.plugins.forwarder.db.model.ForwarderDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.requests.UpdateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.responses.ForwarderResponse;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputProfileService;
import org.zennoren.plugins.forwarder.rest.service.ForwarderService;

/**
 * Forwarders in MongoDB ("forwarders"). A node id belongs to one forwarder; a bound input profile must exist.
 * A new forwarder is DISCONNECTED until it connects.
 */
@Singleton
public class ForwarderServiceImpl implements ForwarderService {
    public static final String COLLECTION_NAME = "forwarders";

    private final Forwarders db;
    private final ForwarderInputProfileService inputProfileService;

    @Inject
    public ForwarderServiceImpl(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                ForwarderInputProfileService inputProfileService) {
        this.db = new Forwarders(mongoConnection, mapper);
        this.inputProfileService = inputProfileService;
    }

    /** By id, else by node id; the context holds the bound input profile. */
    @Override
    public ForwarderResponse get(String forwarderIdOrNodeId) {
        // A string that is not a valid ObjectId never reaches the id lookup, e.g. "node-a" goes
        // straight to findByNodeId. A valid 24-hex string that matches nothing still falls back to
        // the node-id search.
        final Optional<ForwarderDto> byId = ObjectId.isValid(forwarderIdOrNodeId) ? db.get(forwarderIdOrNodeId) : Optional.empty();
        return toResponse(byId.or(() -> findByNodeId(forwarderIdOrNodeId)), forwarderIdOrNodeId);
    }

    @Override
    public ForwarderResponse getByNodeId(String nodeId) {
        return toResponse(findByNodeId(nodeId), nodeId);
    }

    @Override
    public PaginatedResponse<ForwarderDto> findPaginated(String query, int page, int perPage, String order, String sort,
                                                         Predicate<ForwarderDto> filter) {
        // "any" matches neither state branch, so no state condition is added.
        return findPaginatedWithState(query, page, perPage, order, sort, filter, "any");
    }

    /** Forwarders whose title, hostname or node id contains the query, in the given state (connected, disconnected, any). */
    @Override
    public PaginatedResponse<ForwarderDto> findPaginatedWithState(String query, int page, int perPage, String order,
                                                                  String sort, Predicate<ForwarderDto> filter, String state) {
        // A null or blank query matches every document; otherwise a document passes when any one
        // of the three fields contains the text.
        DBQuery.Query dbQuery = query == null || query.isBlank() ? DBQuery.empty() : DBQuery.or(
                ForwarderInputProfileService.containsQuery("title", query),
                ForwarderInputProfileService.containsQuery("hostname", query),
                ForwarderInputProfileService.containsQuery(ForwarderDto.FIELD_NODE_ID, query));
        // State is matched case-insensitively, and any other value, null included, leaves the
        // state unrestricted.
        if ("connected".equalsIgnoreCase(state)) {
            dbQuery = DBQuery.and(dbQuery, DBQuery.is(ForwarderDto.FIELD_STATE, ForwarderDto.State.CONNECTED));
        } else if ("disconnected".equalsIgnoreCase(state)) {
            // This is a not-equal test against CONNECTED rather than an equality test against
            // DISCONNECTED, so every state other than CONNECTED counts as disconnected.
            dbQuery = DBQuery.and(dbQuery, DBQuery.notEquals(ForwarderDto.FIELD_STATE, ForwarderDto.State.CONNECTED));
        }
        // Only "desc", in any case, sorts descending; anything else, null included, sorts
        // ascending on the given field.
        final DBSort.SortBuilder sortBuilder = "desc".equalsIgnoreCase(order) ? DBSort.desc(sort) : DBSort.asc(sort);
        // Both the Mongo query and the filter predicate go to the paginated service, and the raw
        // query text is sent back in the response.
        return PaginatedResponse.create("forwarders",
                db.findPaginatedWithQueryFilterAndSort(dbQuery, filter, sortBuilder, page, perPage), query);
    }

    @Override
    public ForwarderDto create(CreateForwarderRequest request) {
        // A node id may belong to only one forwarder, so a duplicate is refused with a 400 before
        // anything is written.
        if (findByNodeId(request.nodeId()).isPresent()) {
            throw new BadRequestException("A Forwarder already exists with node_id <" + request.nodeId() + ">.");
        }
        // The returned profile is dropped. The call runs before the save, so whatever get does for
        // an unknown id happens before anything is stored.
        request.inputProfileId().ifPresent(inputProfileService::get);
        // One timestamp feeds both lastSeenAt and createdAt, so a new record has them equal.
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        return db.save(ForwarderDto.builder()
                .title(request.title())
                .description(request.description())
                .nodeId(request.nodeId())
                .hostname(request.hostname())
                .inputProfileId(request.inputProfileId())
                .lastSeenAt(now)
                .createdAt(now)
                .state(ForwarderDto.State.DISCONNECTED)
                .metrics(Collections.emptySet())
                .build());
    }

    @Override
    public ForwarderDto update(String forwarderId, UpdateForwarderRequest request) {
        // toBuilder keeps the id, node id, state, timestamps and metrics. Only the four request
        // fields change, and an empty inputProfileId unbinds the profile.
        final ForwarderDto existing = get(forwarderId).forwarder();
        request.inputProfileId().ifPresent(inputProfileService::get);
        return db.save(existing.toBuilder()
                .title(request.title())
                .description(request.description())
                .hostname(request.hostname())
                .inputProfileId(request.inputProfileId())
                .build());
    }

    /** Stores the forwarder as given, e.g. with the state its last report set. */
    public ForwarderDto save(ForwarderDto forwarder) {
        // No node-id or input-profile check runs on this path.
        return db.save(forwarder);
    }

    @Override
    public void delete(String forwarderId) {
        // Resolving first turns a missing forwarder into NotFoundException and lets a node id be
        // passed, while the delete always uses the stored id.
        db.delete(get(forwarderId).forwarder().id());
    }

    private Optional<ForwarderDto> findByNodeId(String nodeId) {
        // db.findOne yields null when no document matches, hence ofNullable.
        return Optional.ofNullable(db.findByNodeId(nodeId));
    }

    private ForwarderResponse toResponse(Optional<ForwarderDto> forwarder, String key) {
        final ForwarderDto dto = forwarder.orElseThrow(() -> new NotFoundException("Could not find Forwarder <" + key + ">."));
        // A forwarder without a profile gets an empty context instead of an input_profile key.
        final Map<String, Object> context = dto.inputProfileId()
                .<Map<String, Object>>map(id -> Map.of("input_profile", inputProfileService.get(id)))
                .orElse(Map.of());
        return ForwarderResponse.create(dto, context);
    }

    private static class Forwarders extends PaginatedDbService<ForwarderDto> {
        Forwarders(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
            super(mongoConnection, mapper, ForwarderDto.class, COLLECTION_NAME);
        }

        /**
         * Returns the first match only; node ids stay unique only through the check in create.
         */
        ForwarderDto findByNodeId(String nodeId) {
            return db.findOne(DBQuery.is(ForwarderDto.FIELD_NODE_ID, nodeId));
        }
    }
}
