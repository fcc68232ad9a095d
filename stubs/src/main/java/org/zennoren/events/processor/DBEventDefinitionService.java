// Stand-in for the host's event definition store over the "event_definitions" collection: only the members this project calls.
package org.zennoren.events.processor;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

public class DBEventDefinitionService extends PaginatedDbService<EventDefinitionDto> {
    public static final String COLLECTION_NAME = "event_definitions";

    @Inject
    public DBEventDefinitionService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, EventDefinitionDto.class, COLLECTION_NAME);
    }

    /** Deletes the definition whatever its entity scope. */
    public int forceDelete(String id) {
        return delete(id);
    }
}
