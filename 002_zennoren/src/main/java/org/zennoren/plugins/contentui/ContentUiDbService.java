/*
 * A base class for MongoDB-backed content UI stores, adding lookup, listing and deletion on top of
 * PaginatedDbService. Subclasses supply the entity type, the collection and a function that
 * extracts an entity's id. They may also name keys for a unique index, which the constructor
 * creates.
 */
package org.zennoren.plugins.contentui;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Optional;
import java.util.function.Function;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;

public abstract class ContentUiDbService<E> extends PaginatedDbService<E> {

    private final Function<E, String> keyProvider;

    protected ContentUiDbService(final MongoConnection mongoConnection,
                                 final MongoJackObjectMapperProvider mongoMapper,
                                 final String collectionName,
                                 final Class<E> entityType,
                                 final Function<E, String> keyProvider) {
        super(mongoConnection, mongoMapper, entityType, collectionName);
        this.keyProvider = keyProvider;
        // Runs during construction, before the subclass's own field initializers, so
        // createUniqueIndexKeys() must not rely on subclass fields. Returning an empty Optional
        // creates no index.
        createUniqueIndexKeys().ifPresent(this::createUniqueIndexIfNotPresent);
    }

    abstract protected Optional<DBObject> createUniqueIndexKeys();

    private void createUniqueIndexIfNotPresent(final DBObject keys) {
        // MongoDB's createIndex does nothing when an identical index already exists, so repeated
        // construction does not fail on an existing index.
        db.createIndex(keys, new BasicDBObject("unique", true));
    }

    protected Optional<E> findOne(final String fieldName, final Object value) {
        final DBObject query = new BasicDBObject(fieldName, value);
        return findOne(query);
    }

    protected Optional<E> findOne(final DBObject query) {
        // A missing document gives Optional.empty instead of null.
        final E conf = db.findOne(query);
        return Optional.ofNullable(conf);
    }

    public PaginatedList<E> findAll(final int page, final int pageSize, final String sortField) {
        // Matches every document, sorts ascending by sortField, and leaves paging to the parent
        // class.
        return findPaginatedWithQueryAndSort(DBQuery.empty(), DBSort.asc(sortField), page, pageSize);
    }

    public String getEntityId(final E entity) {
        return keyProvider.apply(entity);
    }

    public void delete(final E entity) {
        // Resolves the id through keyProvider, then removes the entity by id through the parent's
        // delete(String).
        final String id = getEntityId(entity);
        delete(id);
    }
}
