/*
 * Stores input profiles in MongoDB through a PaginatedDbService and serves create, update, lookup,
 * paged search and delete. get is the shared existence check: update and delete call it first, so
 * an unknown or malformed id raises NotFoundException before any write. Delete also reads the
 * forwarder collection directly through the raw MongoConnection to refuse removing a profile that
 * is still referenced. containsQuery is public and static so other services, such as
 * ForwarderInputServiceImpl, reuse the same title search.
 */
package org.zennoren.plugins.forwarder.rest.service;

import com.mongodb.client.model.Filters;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.rest.models.PaginatedResponse;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.zennoren.plugins.forwarder.db.model.ForwarderDto;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputProfileDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderInputProfileRequest;
import org.zennoren.plugins.forwarder.rest.requests.UpdateForwarderInputProfileRequest;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderServiceImpl;

/**
 * Input profiles in MongoDB ("forwarder_input_profiles"). A profile a forwarder is bound to can't be deleted.
 */
@Singleton
public class ForwarderInputProfileService {
    public static final String COLLECTION_NAME = "forwarder_input_profiles";

    private final PaginatedDbService<ForwarderInputProfileDto> db;
    private final MongoConnection mongoConnection;

    @Inject
    public ForwarderInputProfileService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = new PaginatedDbService<>(mongoConnection, mapper, ForwarderInputProfileDto.class, COLLECTION_NAME) {};
        this.mongoConnection = mongoConnection;
    }

    public ForwarderInputProfileDto create(CreateForwarderInputProfileRequest request) {
        // The id is passed as null so save stores a new record; the method returns whatever save
        // returns.
        return db.save(new ForwarderInputProfileDto(null, request.title(), request.description()));
    }

    public ForwarderInputProfileDto update(String inputProfileId, UpdateForwarderInputProfileRequest request) {
        // Title and description are replaced in full with the request's values. Looking up first
        // means an unknown id raises NotFoundException instead of creating a record.
        return db.save(new ForwarderInputProfileDto(get(inputProfileId).id(), request.title(), request.description()));
    }

    /** Profiles whose title contains the query (any case), sorted by title, that pass the filter. */
    public PaginatedResponse<ForwarderInputProfileDto> findPaginated(String query, int page, int perPage,
                                                                    Predicate<ForwarderInputProfileDto> filter) {
        // The title search runs as the database query, and the predicate filter is handed to
        // findPaginatedWithQueryFilterAndSort alongside it. Results are wrapped under the key
        // "input_profiles" with the query echoed back.
        return PaginatedResponse.create("input_profiles", db.findPaginatedWithQueryFilterAndSort(
                containsQuery(ForwarderInputProfileDto.FIELD_TITLE, query), filter,
                DBSort.asc(ForwarderInputProfileDto.FIELD_TITLE), page, perPage), query);
    }

    public ForwarderInputProfileDto get(String inputProfileId) {
        // A string that is not a valid ObjectId goes straight to NotFoundException without a
        // database lookup.
        return (ObjectId.isValid(inputProfileId) ? db.get(inputProfileId) : Optional.<ForwarderInputProfileDto>empty())
                .orElseThrow(() -> new NotFoundException("Could not find Input Profile <" + inputProfileId + ">."));
    }

    public void delete(String inputProfileId) {
        get(inputProfileId);
        // Forwarders are counted by their stored input profile id equal to the given string; a
        // single match is enough to refuse the deletion with BadRequestException.
        if (mongoConnection.getMongoDatabase().getCollection(ForwarderServiceImpl.COLLECTION_NAME)
                .countDocuments(Filters.eq(ForwarderDto.FIELD_INPUT_PROFILE_ID, inputProfileId)) > 0) {
            throw new BadRequestException("Can not delete input profile <" + inputProfileId
                    + ">, because it is still in use by at least one Forwarder.");
        }
        db.delete(inputProfileId);
    }

    /** Matches the field containing the query (any case); an empty query matches everything. */
    public static DBQuery.Query containsQuery(String field, String query) {
        // The trimmed query is quoted, so regex metacharacters match literally. A query of " a.b "
        // matches titles containing "a.b" in any case but not "axb". A null or blank query yields
        // DBQuery.empty().
        return query == null || query.isBlank() ? DBQuery.empty()
                : DBQuery.regex(field, Pattern.compile(Pattern.quote(query.trim()), Pattern.CASE_INSENSITIVE));
    }
}
