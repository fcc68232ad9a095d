/*
 * Keeps archive backend configs in the Mongo collection "archive_backends" and offers lookup,
 * paging, save and delete. The constructor creates a unique ascending index on title, so saving a
 * second config with an existing title is rejected by the database. Updating an existing config
 * first builds a backend from the old config and lets its prepareConfigUpdate hook rewrite the new
 * one.
 */
package org.zennoren.plugins.archive.backends;

import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.zennoren.plugins.archive.metadata.db.PaginatedList;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;
import org.mongojack.WriteResult;

@Singleton
public class ArchiveBackendService {
    private final JacksonDBCollection<ArchiveBackendConfig, ObjectId> archiveBackends;
    /**
     * Used only by save(oldConfig, newConfig) to build a backend from the stored config.
     */
    private ArchiveBackendFactory backendFactory;

    @Inject
    public ArchiveBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider objectMapperProvider,
                                 ArchiveBackendFactory backendFactory) {
        this.backendFactory = backendFactory;
        this.archiveBackends = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("archive_backends"),
                ArchiveBackendConfig.class, ObjectId.class, objectMapperProvider.get());

        this.archiveBackends.createIndex(new BasicDBObject(ArchiveBackendConfig.FIELD_TITLE, 1),
                new BasicDBObject("unique", true));
    }

    public Optional<ArchiveBackendConfig> get(String configId) {
        // A malformed id string makes the ObjectId constructor throw; a well-formed id with no
        // document gives an empty Optional.
        return Optional.ofNullable(archiveBackends.findOneById(new ObjectId(configId)));
    }

    public List<ArchiveBackendConfig> getAll() {
        return archiveBackends.find().toArray();
    }

    /**
     * Pages are 1-based, and page 0 or below is treated as the first. For example, page 3 with
     * perPage 20 skips 40 and returns up to 20 items, along with the cursor's count and the paging
     * values.
     */
    public PaginatedList<ArchiveBackendConfig> findPaginated(DBQuery.Query query, DBSort.SortBuilder sort, int page, int perPage) {
        final DBCursor<ArchiveBackendConfig> cursor = archiveBackends.find(query)
                .sort(sort)
                .limit(perPage)
                .skip(perPage * Math.max(0, page - 1));

        return new PaginatedList<>(asImmutableList(cursor), cursor.count(), page, perPage);
    }

    public ArchiveBackendConfig save(ArchiveBackendConfig oldConfig, ArchiveBackendConfig newConfig) {
        // With no previous config there is no backend to consult, so the new config is saved as
        // given.
        if (oldConfig == null) {
            return save(newConfig);
        }
        final ArchiveBackend archiveBackend = backendFactory.create(oldConfig);
        // The hook belongs to the backend built from the old config, so the old settings decide
        // how the new config is prepared before it is written.
        return save(archiveBackend.prepareConfigUpdate(newConfig));
    }

    public ArchiveBackendConfig save(ArchiveBackendConfig config) {
        // The collection's save call writes the config, and the method returns the object the
        // write result reports as saved.
        final WriteResult<ArchiveBackendConfig, ObjectId> save = archiveBackends.save(config);
        return save.getSavedObject();
    }

    public int delete(String backendId) {
        // Returns how many documents were removed: 0 when no config has that id, 1 when one
        // matched.
        return archiveBackends.remove(DBQuery.is("_id", new ObjectId(backendId))).getN();
    }

    private ImmutableList<ArchiveBackendConfig> asImmutableList(Iterator<? extends ArchiveBackendConfig> cursor) {
        return ImmutableList.copyOf(cursor);
    }
}
