/*
 * Keeps the archive catalog in "archive_catalog" through MongoJack. The constructor ensures a
 * unique compound index on backend id and archive id. save first looks up an existing entry for
 * that pair and reuses its id, so saving the same archive twice replaces the document instead of
 * violating the unique index. Paged queries filter by a literal index-name substring and sort the
 * newest created first.
 */
package org.zennoren.plugins.archive.metadata.db;

import com.mongodb.BasicDBObject;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;

/**
 * The archive catalog in the "archive_catalog" collection, one entry per backend and archive id.
 */
public class MongoArchiveMetadataService implements ArchiveMetadataService {
    private final JacksonDBCollection<CatalogEntryDTO, ObjectId> db;

    @Inject
    public MongoArchiveMetadataService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("archive_catalog"),
                CatalogEntryDTO.class, ObjectId.class, mapper.get());
        // Runs on every construction. The unique option rejects a second document that has the
        // same backend id and archive id pair.
        db.createIndex(new BasicDBObject(CatalogEntryDTO.FIELD_BACKEND_ID, 1).append(CatalogEntryDTO.FIELD_ARCHIVE_ID, 1),
                new BasicDBObject("unique", true));
    }

    @Override
    public CatalogEntryDTO save(CatalogEntryDTO entry) {
        final Optional<CatalogEntryDTO> existing = findByBackendAndArchiveId(entry.backendId(), entry.archiveId());
        // Keeps the stored entry's id and takes every other field from the new entry, so db.save
        // overwrites that document. Without a match, the entry is saved as given.
        final CatalogEntryDTO toSave = existing.map(e -> new CatalogEntryDTO(e.id(), entry.archiveId(), entry.backendId(),
                entry.indexName(), entry.documentCount(), entry.indexSize(), entry.createdAt(), entry.timestampMin(),
                entry.timestampMax())).orElse(entry);
        return db.save(toSave).getSavedObject();
    }

    @Override
    public Optional<CatalogEntryDTO> findByBackendAndArchiveId(String backendId, String archiveId) {
        return Optional.ofNullable(db.findOne(DBQuery.and(DBQuery.is(CatalogEntryDTO.FIELD_BACKEND_ID, backendId),
                DBQuery.is(CatalogEntryDTO.FIELD_ARCHIVE_ID, archiveId))));
    }

    @Override
    public List<CatalogEntryDTO> findAll() {
        return db.find().toArray();
    }

    @Override
    public PaginatedList<CatalogEntryDTO> findPaginated(String indexNameQuery, int page, int perPage) {
        // Pattern.quote makes the query text match literally anywhere in the index name. A null or
        // blank query matches every entry.
        final DBQuery.Query query = indexNameQuery == null || indexNameQuery.isBlank() ? DBQuery.empty()
                : DBQuery.regex(CatalogEntryDTO.FIELD_INDEX_NAME, Pattern.compile(Pattern.quote(indexNameQuery)));
        // Example: page 3 with perPage 10 skips 20 entries. A page of 0 or 1 skips none, because
        // Math.max clamps the page.
        final DBCursor<CatalogEntryDTO> cursor = db.find(query).sort(DBSort.desc(CatalogEntryDTO.FIELD_CREATED_AT))
                .limit(perPage).skip(perPage * Math.max(0, page - 1));
        return new PaginatedList<>(cursor.toArray(), cursor.count(), page, perPage);
    }

    @Override
    public int delete(String id) {
        // new ObjectId throws IllegalArgumentException for a string that is not a valid ObjectId.
        // The return value is the count removed, which is 0 when no entry has that id.
        return db.removeById(new ObjectId(id)).getN();
    }
}
