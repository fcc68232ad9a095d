/*
 * Stores forwarder inputs through its PaginatedDbService parent and scopes every operation to an
 * input profile. Each profile-scoped method first calls ForwarderInputProfileService.get, so an
 * unknown profile fails with NotFoundException before any input is read or written. A lookup by id
 * is then kept only if the input's profile id matches, which makes another profile's input report
 * as not found. update and delete reuse that scoped get; create sets the version to 1 and each
 * update adds one to the stored version.
 */
package org.zennoren.plugins.forwarder.rest.service.impl;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.PaginatedResponse;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderInputRequest;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputProfileService;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputService;

/**
 * The inputs of the input profiles in MongoDB ("forwarder_inputs"). The profile must exist; an input is found
 * under its own profile only. Each change raises the input's version by one.
 */
@Singleton
public class ForwarderInputServiceImpl extends PaginatedDbService<ForwarderInputDto> implements ForwarderInputService {
    public static final String COLLECTION_NAME = "forwarder_inputs";

    private final ForwarderInputProfileService inputProfileService;

    @Inject
    public ForwarderInputServiceImpl(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                     ForwarderInputProfileService inputProfileService) {
        super(mongoConnection, mapper, ForwarderInputDto.class, COLLECTION_NAME);
        this.inputProfileService = inputProfileService;
    }

    @Override
    public ForwarderInputDto get(String inputProfileId, String inputId) {
        // The result is unused; the call only ensures a missing profile is reported before the
        // input lookup.
        inputProfileService.get(inputProfileId);
        // If an input exists under profile P1 but is requested under P2, the filter empties the
        // Optional and the call throws NotFoundException.
        return get(inputId).filter(input -> input.inputProfileId().equals(inputProfileId))
                .orElseThrow(() -> new NotFoundException("Could not find Forwarder Input <" + inputId + ">."));
    }

    @Override
    public Optional<ForwarderInputDto> get(String inputId) {
        // This override also serves the parent's callers of get(String), so a malformed id returns
        // empty without querying.
        return ObjectId.isValid(inputId) ? super.get(inputId) : Optional.empty();
    }

    @Override
    public PaginatedResponse<ForwarderInputDto> findPaginatedForInputProfile(String inputProfileId, String query, int page,
                                                                            int perPage, Predicate<ForwarderInputDto> filter,
                                                                            Function<ForwarderInputDto, ForwarderInputDto> mapper) {
        inputProfileService.get(inputProfileId);
        // The profile restriction and the title search are combined with and; a blank query adds
        // no condition, so every input of the profile matches.
        final PaginatedList<ForwarderInputDto> found = findPaginatedWithQueryFilterAndSort(DBQuery.and(
                        DBQuery.is(ForwarderInputDto.FIELD_INPUT_PROFILE_ID, inputProfileId),
                        ForwarderInputProfileService.containsQuery(ForwarderInputDto.FIELD_TITLE, query)),
                filter, DBSort.asc(ForwarderInputDto.FIELD_TITLE), page, perPage);
        // The mapper runs only on the items of the fetched page, after paging. Totals therefore
        // come from the unmapped results, and a missing grand total is passed on as null.
        return PaginatedResponse.create("inputs", new PaginatedList<>(found.stream().map(mapper).toList(),
                found.pagination().total(), page, perPage, found.grandTotal().orElse(null)), query);
    }

    @Override
    public ForwarderInputDto create(String inputProfileId, CreateForwarderInputRequest request) {
        inputProfileService.get(inputProfileId);
        // createdAt is taken in UTC, and the new input's profile id comes from the path argument,
        // not from the request.
        return save(ForwarderInputDto.builder()
                .title(request.title())
                .version(1)
                .inputProfileId(inputProfileId)
                .createdAt(DateTime.now(DateTimeZone.UTC))
                .configuration(request.configuration())
                .type(request.type())
                .build());
    }

    @Override
    public ForwarderInputDto update(String inputProfileId, String forwarderInputId, CreateForwarderInputRequest request) {
        final ForwarderInputDto existing = get(inputProfileId, forwarderInputId);
        // toBuilder keeps the id, profile id and createdAt, so an update cannot move an input to
        // another profile. The version goes up by one, for example from 3 to 4.
        return save(existing.toBuilder()
                .title(request.title())
                .version(existing.version() + 1)
                .configuration(request.configuration())
                .type(request.type())
                .build());
    }

    @Override
    public void delete(String inputProfileId, String forwarderInputId) {
        // The scoped get ensures the input belongs to the profile before the parent's delete by id
        // runs.
        delete(get(inputProfileId, forwarderInputId).id());
    }
}
