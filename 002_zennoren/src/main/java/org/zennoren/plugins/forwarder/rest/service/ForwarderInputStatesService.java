/*
 * Keeps two collections: reported input states, which replaceStates rewrites wholesale per
 * forwarder, and change requests, which startInput and stopInput upsert one per forwarder and
 * input pair. Every read goes through find. find loads all change requests into a map keyed
 * "forwarderId/inputId" and overlays the matching requested state onto each stored state it
 * returns; states without a request come back unchanged. The public getters take id strings and
 * return an empty list without querying when an id is not a valid ObjectId.
 */
package org.zennoren.plugins.forwarder.rest.service;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.plugin.IOState;
import org.mongojack.DBQuery;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputStateChangeRequestDto;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputStateDto;

/**
 * The input states the forwarders reported ("forwarder_input_states"), each with the state a user last asked for.
 * Start and stop requests are kept per forwarder and input ("forwarder_input_state_change_requests") for the
 * forwarder to pick up.
 */
@Singleton
public class ForwarderInputStatesService {
    private final States states;
    private final Requests requests;

    @Inject
    public ForwarderInputStatesService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.states = new States(mongoConnection, mapper);
        this.requests = new Requests(mongoConnection, mapper);
    }

    public List<ForwarderInputStateDto> getAll() {
        return find(DBQuery.empty());
    }

    public List<ForwarderInputStateDto> getAllForForwarder(String forwarderId) {
        // A malformed forwarder id yields an empty list, the same as a forwarder with no stored
        // states.
        return ObjectId.isValid(forwarderId) ? find(DBQuery.is(ForwarderInputStateDto.FIELD_FORWARDER_ID, forwarderId)) : List.of();
    }

    public List<ForwarderInputStateDto> get(String forwarderId, String inputId) {
        // Both ids must be valid ObjectIds; if either is not, no query runs.
        return ObjectId.isValid(forwarderId) && ObjectId.isValid(inputId) ? find(DBQuery.and(
                DBQuery.is(ForwarderInputStateDto.FIELD_FORWARDER_ID, forwarderId),
                DBQuery.is(ForwarderInputStateDto.FIELD_INPUT_ID, inputId))) : List.of();
    }

    /** The states the forwarder reported last take the place of those it reported before. */
    public void replaceStates(String forwarderId, List<ForwarderInputStateDto> reported) {
        states.replace(forwarderId, reported);
    }

    public void startInput(String forwarderId, String inputId) {
        // Only the request is recorded; the stored reported state stays as it is until the
        // forwarder reports again.
        request(forwarderId, inputId, IOState.Type.RUNNING);
    }

    public void stopInput(String forwarderId, String inputId) {
        request(forwarderId, inputId, IOState.Type.STOPPED);
    }

    private void request(String forwarderId, String inputId, IOState.Type requestedState) {
        requests.put(ForwarderInputStateChangeRequestDto.builder()
                .forwarderId(forwarderId).inputId(inputId).requestedState(requestedState).build());
    }

    private List<ForwarderInputStateDto> find(DBQuery.Query query) {
        final Map<String, IOState.Type> requested;
        // try-with-resources closes the stream and the cursor behind it. Collectors.toMap throws
        // on duplicate keys, and put keeping one record per pair is what keeps keys unique.
        try (Stream<ForwarderInputStateChangeRequestDto> all = requests.streamAll()) {
            requested = all.collect(Collectors.toMap(r -> key(r.forwarderId(), r.inputId()),
                    ForwarderInputStateChangeRequestDto::requestedState));
        }
        try (Stream<ForwarderInputStateDto> found = states.find(query)) {
            return found.map(state -> requested.containsKey(key(state.forwarderId(), state.inputId()))
                    ? state.toBuilder().requestedState(requested.get(key(state.forwarderId(), state.inputId()))).build()
                    : state).toList();
        }
    }

    private static String key(String forwarderId, String inputId) {
        // The pair is joined with a slash, so ("f1", "i2") becomes "f1/i2".
        return forwarderId + "/" + inputId;
    }

    private static class States extends PaginatedDbService<ForwarderInputStateDto> {
        States(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
            super(mongoConnection, mapper, ForwarderInputStateDto.class, "forwarder_input_states");
        }

        Stream<ForwarderInputStateDto> find(DBQuery.Query query) {
            return streamQuery(query);
        }

        void replace(String forwarderId, List<ForwarderInputStateDto> reported) {
            // Removal comes first, so a report with no inputs leaves the forwarder with no stored
            // states. The insert is skipped for an empty list.
            db.remove(DBQuery.is(ForwarderInputStateDto.FIELD_FORWARDER_ID, forwarderId));
            if (!reported.isEmpty()) {
                db.insert(reported);
            }
        }
    }

    private static class Requests extends PaginatedDbService<ForwarderInputStateChangeRequestDto> {
        Requests(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
            super(mongoConnection, mapper, ForwarderInputStateChangeRequestDto.class, "forwarder_input_state_change_requests");
        }

        /** One request per forwarder and input: a new one replaces the last. */
        void put(ForwarderInputStateChangeRequestDto request) {
            // Upsert is true and multi is false: the record for this forwarder and input is
            // replaced if one exists, otherwise the request is inserted.
            db.update(DBQuery.and(DBQuery.is(ForwarderInputStateChangeRequestDto.FIELD_FORWARDER_ID, request.forwarderId()),
                    DBQuery.is(ForwarderInputStateChangeRequestDto.FIELD_INPUT_ID, request.inputId())), request, true, false);
        }
    }
}
