// Stand-in for the host server's search cluster index operations used by index set installs: the indices are
// those of the Indices stand-in (collection "indices"); field mappings are kept in each index's document.
package org.graylog2.indexer.indices;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexNotFoundException;
import org.graylog2.storage.SearchVersion;

import javax.inject.Inject;
import java.util.Map;

public class IndicesAdapter {
    private final MongoCollection<Document> indices;

    @Inject
    public IndicesAdapter(MongoConnection mongoConnection) {
        this.indices = mongoConnection.getMongoDatabase().getCollection("indices");
    }

    /** The stand-in cluster answers as an OpenSearch 2 cluster. */
    public SearchVersion version() {
        return SearchVersion.opensearch("2.15.0");
    }

    /** Adds the mapping's entries to every index of a "<prefix>*" pattern. */
    public void updateIndexMapping(String indexPattern, String mappingType, Map<String, Object> mapping) {
        final String prefix = indexPattern.endsWith("*") ? indexPattern.substring(0, indexPattern.length() - 1) : indexPattern;
        final var filter = Filters.eq("index_prefix", prefix);
        if (indices.countDocuments(filter) == 0) {
            throw new IndexNotFoundException("index_not_found_exception: no such index [" + indexPattern + "]");
        }
        indices.updateMany(filter, Updates.combine(mapping.entrySet().stream()
                .map(e -> Updates.set("mappings." + mappingType + "." + e.getKey(), e.getValue())).toList()));
    }
}
