// Stand-in for the host server's stream store (collection "streams"): only the members this project calls.
package org.graylog2.streams;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.streams.Stream;
import org.joda.time.DateTime;

import javax.inject.Inject;
import java.util.ArrayList;
import java.util.List;

public class StreamService {
    private final MongoCollection<Document> collection;

    @Inject
    public StreamService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("streams");
    }

    private org.graylog2.indexer.IndexSetRegistry indexSetRegistry;

    @com.google.inject.Inject(optional = true)
    void setIndexSetRegistry(org.graylog2.indexer.IndexSetRegistry indexSetRegistry) {
        this.indexSetRegistry = indexSetRegistry;
    }

    private org.graylog2.indexer.IndexSet indexSet(Document doc) {
        final Object indexSetId = doc.get("index_set_id");
        return indexSetRegistry == null || indexSetId == null ? null : indexSetRegistry.get(indexSetId.toString()).orElse(null);
    }

    public List<Stream> loadAllWithIndexSet(String indexSetId) {
        final List<Stream> streams = new ArrayList<>();
        for (Document doc : collection.find(Filters.eq("index_set_id", indexSetId))) {
            final ObjectId id = doc.getObjectId("_id");
            doc.remove("_id");
            streams.add(new StreamImpl(id, doc, List.of(), java.util.Set.of(), indexSet(doc)));
        }
        return streams;
    }

    /** Ids that are not stored streams are left out. */
    public List<Stream> loadByIds(java.util.Collection<String> streamIds) {
        final List<Stream> streams = new ArrayList<>();
        for (Stream stream : loadAll()) {
            if (streamIds.contains(stream.getId())) {
                streams.add(stream);
            }
        }
        return streams;
    }

    public Stream load(String streamId) throws org.graylog2.database.NotFoundException {
        return loadByIds(java.util.Set.of(streamId)).stream().findFirst()
                .orElseThrow(() -> new org.graylog2.database.NotFoundException("Stream <" + streamId + "> not found"));
    }

    public List<Stream> loadAll() {
        final List<Stream> streams = new ArrayList<>();
        for (Document doc : collection.find()) {
            final ObjectId id = doc.getObjectId("_id");
            doc.remove("_id");
            streams.add(new StreamImpl(id, doc, List.of(), java.util.Set.of(), indexSet(doc)));
        }
        return streams;
    }

    public String save(Stream stream) {
        final Document doc = new Document();
        stream.getFields().forEach((key, value) -> doc.append(key, value instanceof DateTime dt ? dt.toDate() : value));
        doc.append("_id", new ObjectId(stream.getId()));
        collection.replaceOne(Filters.eq("_id", doc.getObjectId("_id")), doc, new ReplaceOptions().upsert(true));
        return stream.getId();
    }
}
