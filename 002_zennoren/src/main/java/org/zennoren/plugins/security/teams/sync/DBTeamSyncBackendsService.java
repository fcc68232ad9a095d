/*
 * Stores team-sync backend records in a paginated MongoDB collection and finds the one that
 * belongs to an authentication service. The unique index created in the constructor keeps that
 * lookup to a single record.
 */
package org.zennoren.plugins.security.teams.sync;

import com.mongodb.BasicDBObject;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.mongojack.DBQuery;
import org.zennoren.security.authservice.AuthServiceBackendDTO;

/**
 * Stores team-sync backends in "team_sync_backends", at most one per authentication service.
 */
public class DBTeamSyncBackendsService extends PaginatedDbService<TeamSyncBackendDTO> {
    @Inject
    public DBTeamSyncBackendsService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, TeamSyncBackendDTO.class, "team_sync_backends");
        // With this unique index, MongoDB rejects a second record for the same
        // auth_service_backend_id, so findOne below never has to choose among several.
        db.createIndex(new BasicDBObject("auth_service_backend_id", 1), new BasicDBObject("unique", true));
    }

    public Optional<TeamSyncBackendDTO> getForAuthService(AuthServiceBackendDTO authServiceBackend) {
        // findOne gives null when nothing matches, and ofNullable turns that into an empty
        // Optional.
        return Optional.ofNullable(db.findOne(DBQuery.is("auth_service_backend_id", authServiceBackend.id())));
    }
}
