/*
 * Describes the index template for failure index sets, with a single index pattern and a fixed
 * field mapping.
 */
package org.zennoren.plugins.failure.index;

import java.util.List;
import java.util.Map;

import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.storage.SearchVersion;

/**
 * Index template of type "failures": the fields a failure document carries.
 */
public class FailureIndexTemplateProvider implements IndexTemplateProvider {
    public static final String FAILURE_TEMPLATE_TYPE = "failures";

    @Override
    public Map<String, Object> create(SearchVersion searchVersion, IndexSetConfig indexSetConfig) {
        // The pattern is the set's prefix plus _*, for example gl-failures_* for the prefix the
        // migration saves. Type and cause are keyword for exact matching, and details is text for
        // full-text search.
        return Map.of(
                "index_patterns", List.of(indexSetConfig.indexPrefix() + "_*"),
                "mappings", Map.of("properties", Map.of(
                        "failure_type", Map.of("type", "keyword"),
                        "failure_cause", Map.of("type", "keyword"),
                        "failure_details", Map.of("type", "text"),
                        "failure_timestamp", Map.of("type", "date"),
                        "failed_message_id", Map.of("type", "keyword"))));
    }
}
