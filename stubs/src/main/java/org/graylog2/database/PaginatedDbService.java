// Stand-in for the host server's base of paginated MongoDB entity services: only the members this project calls.
package org.graylog2.database;

import com.google.common.collect.ImmutableList;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoCommandException;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores entities of type DTO, keyed by ObjectId, in one collection and reads them back by id, as streams and
 * page by page. Pages are 1-based; perPage 0 returns all matches.
 */
public abstract class PaginatedDbService<DTO> {
    private static final Logger LOG = LoggerFactory.getLogger(PaginatedDbService.class);

    protected final JacksonDBCollection<DTO, ObjectId> db;

    protected PaginatedDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                 Class<DTO> dtoClass, String collectionName) {
        this(mongoConnection, mapper, dtoClass, collectionName, null, null);
    }

    /**
     * Creates the collection with the given options (e.g. capped) when it doesn't exist yet. With a view, only
     * the properties of that Jackson view are written.
     */
    protected PaginatedDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                                 Class<DTO> dtoClass, String collectionName, DBObject collectionOptions, Class<?> view) {
        this.db = JacksonDBCollection.wrap(collection(mongoConnection.getDatabase(), collectionName, collectionOptions),
                dtoClass, ObjectId.class, mapper.get(), view);
    }

    /**
     * A server that refuses the options (the in-memory test server has no capped collections), or a collection
     * created meanwhile by another node, leaves the plain collection.
     */
    private static DBCollection collection(DB database, String name, DBObject options) {
        if (options != null && !database.collectionExists(name)) {
            try {
                return database.createCollection(name, options);
            } catch (MongoCommandException e) {
                LOG.warn("Couldn't create collection <{}> with options {}, using a plain one: {}", name, options, e.getErrorMessage());
            }
        }
        return database.getCollection(name);
    }

    public Optional<DTO> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id)));
    }

    /** Inserts an entity without id (returned with its new id), otherwise replaces the stored one. */
    public DTO save(DTO dto) {
        return db.save(dto).getSavedObject();
    }

    /** Returns the number of removed entities. */
    public int delete(String id) {
        return db.removeById(new ObjectId(id)).getN();
    }

    public Stream<DTO> streamAll() {
        return streamQuery(DBQuery.empty());
    }

    public Stream<DTO> streamByIds(Set<String> ids) {
        return streamQuery(DBQuery.in("_id", ids.stream().map(ObjectId::new).toList()));
    }

    /** Closing the stream closes the cursor. */
    protected Stream<DTO> streamQuery(DBQuery.Query query) {
        final DBCursor<DTO> cursor = db.find(query);
        return StreamSupport.stream(cursor.spliterator(), false).onClose(cursor::close);
    }

    /** Descending for order "desc" (any case), ascending otherwise; null without a field. */
    protected DBSort.SortBuilder getSortBuilder(String order, String field) {
        if (field == null) {
            return null;
        }
        return "desc".equalsIgnoreCase(order) ? DBSort.desc(field) : DBSort.asc(field);
    }

    protected ImmutableList<DTO> asImmutableList(Iterator<? extends DTO> cursor) {
        return ImmutableList.copyOf(cursor);
    }

    /** One page of the matches in sort order; the grand total counts every entity of the collection. */
    public PaginatedList<DTO> findPaginatedWithQueryAndSort(DBQuery.Query query, DBSort.SortBuilder sort, int page, int perPage) {
        try (DBCursor<DTO> cursor = db.find(query).sort(sort).limit(perPage).skip(perPage * Math.max(0, page - 1))) {
            return new PaginatedList<>(asImmutableList(cursor), cursor.count(), page, perPage, db.count());
        }
    }

    /**
     * One page of the matches that pass the filter, in sort order. The filter runs in memory on every match, so
     * total and grand total (every entity of the collection that passes the filter) count only what it lets pass.
     */
    public PaginatedList<DTO> findPaginatedWithQueryFilterAndSort(DBQuery.Query query, Predicate<DTO> filter,
                                                                  DBSort.SortBuilder sort, int page, int perPage) {
        final List<DTO> matches;
        try (DBCursor<DTO> cursor = db.find(query).sort(sort)) {
            matches = cursor.toArray().stream().filter(filter).toList();
        }
        final long grandTotal;
        try (Stream<DTO> all = streamAll()) {
            grandTotal = all.filter(filter).count();
        }
        final int from = perPage > 0 ? Math.min(matches.size(), perPage * Math.max(0, page - 1)) : 0;
        final int to = perPage > 0 ? Math.min(matches.size(), from + perPage) : matches.size();
        return new PaginatedList<>(matches.subList(from, to), matches.size(), page, perPage, grandTotal);
    }
}
