// Stand-in for the host server's index range job: records the time range of one index's documents
// in the "index_ranges" collection.
package org.graylog2.indexer.ranges;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.Collection;
import java.util.Date;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.system.jobs.SystemJob;

public class CreateNewSingleIndexRangeJob extends SystemJob {
    public interface Factory {
        CreateNewSingleIndexRangeJob create(Collection<IndexSet> indexSets, String indexName);
    }

    private final MongoConnection mongoConnection;
    private final Indices indices;
    private final String indexName;

    @Inject
    public CreateNewSingleIndexRangeJob(MongoConnection mongoConnection, Indices indices,
                                        @Assisted Collection<IndexSet> indexSets, @Assisted String indexName) {
        this.mongoConnection = mongoConnection;
        this.indices = indices;
        this.indexName = indexName;
    }

    @Override
    public void execute() {
        final String[] bounds = new String[2];
        indices.scroll(indexName, Optional.empty(), 500, batch -> {
            batch.values().forEach(source -> {
                final String ts = String.valueOf(source.get("timestamp"));
                // The bounds come from comparing each timestamp's text, and both stay null for an
                // index with no documents; the host server instead takes the minimum and maximum
                // of the timestamp field from the search cluster.
                bounds[0] = bounds[0] == null || ts.compareTo(bounds[0]) < 0 ? ts : bounds[0];
                bounds[1] = bounds[1] == null || ts.compareTo(bounds[1]) > 0 ? ts : bounds[1];
            });
            return true;
        });
        mongoConnection.getMongoDatabase().getCollection("index_ranges").replaceOne(Filters.eq("index_name", indexName),
                new Document("index_name", indexName).append("begin", bounds[0]).append("end", bounds[1])
                        .append("calculated_at", new Date()), new ReplaceOptions().upsert(true));
    }

    @Override
    public void requestCancel() {
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public int maxConcurrency() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean providesProgress() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getDescription() {
        return "Calculates the time range of one index";
    }

    @Override
    public String getInfo() {
        return "Calculating range of index " + indexName;
    }

    @Override
    public String getClassName() {
        return getClass().getCanonicalName();
    }
}
