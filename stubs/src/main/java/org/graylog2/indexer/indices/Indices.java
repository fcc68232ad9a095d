// Stand-in for the host server's search cluster index operations. The search cluster is absent:
// index states live in the "indices" collection and each index's documents in "index_documents".
package org.graylog2.indexer.indices;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSet;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class Indices {
    private final MongoCollection<Document> indices;
    private final MongoCollection<Document> documents;

    @Inject
    public Indices(MongoConnection mongoConnection) {
        this.indices = mongoConnection.getMongoDatabase().getCollection("indices");
        this.documents = mongoConnection.getMongoDatabase().getCollection("index_documents");
    }

    public static <E extends Exception> void checkIfHealthy(HealthStatus status, Function<HealthStatus, E> errorSupplier) throws E {
        if (status != HealthStatus.GREEN && status != HealthStatus.YELLOW) {
            throw errorSupplier.apply(status);
        }
    }

    public boolean exists(String index) {
        return state(index).isPresent();
    }

    public boolean create(String index, IndexSet indexSet) {
        if (exists(index)) {
            return false;
        }
        // Only a state record is stored, and the only part of the index set used is its prefix;
        // the host server creates the index in the search cluster with the set's shard and replica
        // settings.
        indices.insertOne(new Document("_id", index).append("index_prefix", indexSet.getIndexPrefix())
                .append("created_at", new Date()).append("closed", false).append("read_only", false).append("reopened", false));
        return true;
    }

    public HealthStatus waitForRecovery(String index) {
        // Answers at once from the stored state, GREEN when the index record exists and RED
        // otherwise, whereas the host server waits on the search cluster's health for the index.
        return exists(index) ? HealthStatus.GREEN : HealthStatus.RED;
    }

    public Optional<DateTime> indexCreationDate(String index) {
        return state(index).map(d -> new DateTime(d.getDate("created_at"), DateTimeZone.UTC));
    }

    public void markIndexReopened(String index) {
        set(index, "reopened", true);
    }

    public boolean isReopened(String index) {
        return state(index).map(d -> d.getBoolean("reopened")).orElse(false);
    }

    public void setReadOnly(String index) {
        set(index, "read_only", true);
    }

    /** Documents are readable as soon as they are written, so there is nothing to refresh. */
    public void refresh(String... index) {
    }

    public void close(String index) {
        set(index, "closed", true);
    }

    public void delete(String index) {
        indices.deleteOne(Filters.eq("_id", index));
        documents.deleteMany(Filters.eq("index", index));
    }

    /** Existing indices whose name is the prefix, "_" and a number, oldest first. */
    public List<String> getIndices(String indexPrefix) {
        final List<String> result = new ArrayList<>();
        indices.find(Filters.eq("index_prefix", indexPrefix)).sort(Sorts.ascending("created_at", "_id"))
                .forEach(d -> result.add(d.getString("_id")));
        return result;
    }

    /** Writes documents (id to source) into an open, writable index; returns the ids it refused. */
    public List<String> write(String index, Map<String, Map<String, Object>> sources) {
        final Optional<Document> state = state(index);
        if (state.isEmpty() || state.get().getBoolean("closed") || state.get().getBoolean("read_only")) {
            return new ArrayList<>(sources.keySet());
        }
        final List<Document> batch = new ArrayList<>();
        sources.forEach((id, source) -> batch.add(new Document("index", index).append("doc_id", id).append("source", new Document(source))));
        if (!batch.isEmpty()) {
            documents.deleteMany(Filters.and(Filters.eq("index", index), Filters.in("doc_id", sources.keySet())));
            documents.insertMany(batch);
        }
        return List.of();
    }

    /** The source of the document with this id in the index. */
    public Optional<Map<String, Object>> get(String index, String id) {
        return Optional.ofNullable(documents.find(Filters.and(Filters.eq("index", index), Filters.eq("doc_id", id))).first())
                .map(d -> d.get("source", Document.class));
    }

    /** Deletes the document with this id from the indices; returns how many were deleted. */
    public long deleteDocument(String id, Collection<String> fromIndices) {
        return documents.deleteMany(Filters.and(Filters.in("index", fromIndices), Filters.eq("doc_id", id))).getDeletedCount();
    }

    public long count(String index, Optional<Set<String>> streams) {
        return documents.countDocuments(query(index, streams));
    }

    /** Hands the index's documents (id to source) to the consumer in batches until it returns false. */
    public void scroll(String index, Optional<Set<String>> streams, int batchSize, Predicate<Map<String, Map<String, Object>>> consumer) {
        final Map<String, Map<String, Object>> batch = new java.util.LinkedHashMap<>();
        for (Document document : documents.find(query(index, streams)).sort(Sorts.ascending("_id")).batchSize(batchSize)) {
            batch.put(document.getString("doc_id"), document.get("source", Document.class));
            if (batch.size() >= batchSize) {
                if (!consumer.test(new java.util.LinkedHashMap<>(batch))) {
                    return;
                }
                batch.clear();
            }
        }
        if (!batch.isEmpty()) {
            consumer.test(batch);
        }
    }

    private Bson query(String index, Optional<Set<String>> streams) {
        final Bson inIndex = Filters.eq("index", index);
        return streams.map(ids -> Filters.and(inIndex, Filters.in("source.streams", (Collection<String>) ids))).orElse(inIndex);
    }

    private Optional<Document> state(String index) {
        return Optional.ofNullable(indices.find(Filters.eq("_id", index)).first());
    }

    private void set(String index, String field, boolean value) {
        indices.updateOne(Filters.eq("_id", index), Updates.set(field, value));
    }
}
