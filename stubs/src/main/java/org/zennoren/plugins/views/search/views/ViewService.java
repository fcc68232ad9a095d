// Stand-in for the host's view store over the "views" collection: only the members this project calls.
package org.zennoren.plugins.views.search.views;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

public class ViewService extends PaginatedDbService<ViewDTO> {
    @Inject
    public ViewService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, ViewDTO.class, "views");
    }

    public ViewDTO update(ViewDTO view) {
        return save(view);
    }
}
