// Stand-in for the host server's store of authentication backends in MongoDB ("auth_service_backends"): get, save, stream.
package org.zennoren.security.authservice;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;

public class DBAuthServiceBackendService extends PaginatedDbService<AuthServiceBackendDTO> {
    @Inject
    public DBAuthServiceBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, AuthServiceBackendDTO.class, "auth_service_backends");
    }
}
