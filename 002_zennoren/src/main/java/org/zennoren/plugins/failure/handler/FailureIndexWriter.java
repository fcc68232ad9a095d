/*
 * Turns failures into plain documents and writes them to the write index alias of the failure
 * index set. The set is found by its index template type, the one the failure index set migration
 * saves, then built through the factory and set up on every write.
 */
package org.zennoren.plugins.failure.handler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;
import org.mongojack.DBQuery;
import org.zennoren.failure.Failure;
import org.zennoren.plugins.failure.index.FailureIndexTemplateProvider;

/**
 * Writes failure documents into the failure index set's write index; the failed message goes along
 * only where it is asked for.
 */
@Singleton
public class FailureIndexWriter {
    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory indexSetFactory;
    private final Indices indices;

    @Inject
    public FailureIndexWriter(IndexSetService indexSetService, MongoIndexSet.Factory indexSetFactory, Indices indices) {
        this.indexSetService = indexSetService;
        this.indexSetFactory = indexSetFactory;
        this.indices = indices;
    }

    public IndexSet failureIndexSet() {
        // Throws IllegalStateException when no index set with the failures template type exists
        // yet, so writes fail until that set has been created.
        final IndexSet indexSet = indexSetFactory.create(indexSetService
                .findOne(DBQuery.is("index_template_type", FailureIndexTemplateProvider.FAILURE_TEMPLATE_TYPE))
                .orElseThrow(() -> new IllegalStateException("The failure index set is missing")));
        indexSet.setUp();
        return indexSet;
    }

    /** Returns the ids of the failures the index refused. */
    public List<String> write(List<Failure> failures, boolean withFailedMessage) {
        final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
        for (Failure failure : failures) {
            final Map<String, Object> document = new LinkedHashMap<>();
            // Lowercased with Locale.ROOT so the result does not depend on the server locale; for
            // example, INDEXING becomes indexing.
            document.put("failure_type", failure.failureType().name().toLowerCase(java.util.Locale.ROOT));
            document.put("failure_cause", failure.failureCause());
            document.put("failure_details", failure.failureDetails());
            document.put("failure_timestamp", failure.failureTimestamp().toString());
            document.put("failed_message_id", failure.failedMessageId());
            // The failed message is added only when it is asked for and present; otherwise the key
            // is left out rather than stored as null.
            if (withFailedMessage && failure.failedMessage() != null) {
                document.put("failed_message", failure.failedMessage());
            }
            // Each document gets a random UUID as its key, and LinkedHashMap keeps the documents
            // in input order.
            documents.put(UUID.randomUUID().toString(), document);
        }
        return indices.write(failureIndexSet().getWriteIndexAlias(), documents);
    }
}
