/*
 * Creates the index set config for failures the first time it runs and does nothing once one
 * exists. The saved set uses the gl-failures prefix and the failures template type, which is how
 * FailureIndexWriter finds it later.
 */
package org.zennoren.plugins.failure.migrations;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.migrations.Migration;
import org.mongojack.DBQuery;
import org.zennoren.plugins.failure.index.FailureIndexTemplateProvider;

/**
 * Adds the index set that failed messages are written to, once.
 */
public class V20210705181600_AddFailureIndexSetsMigration extends Migration {
    public static final String FAILURE_INDEX_PREFIX = "gl-failures";

    private final IndexSetService indexSetService;

    @Inject
    public V20210705181600_AddFailureIndexSetsMigration(IndexSetService indexSetService) {
        this.indexSetService = indexSetService;
    }

    @Override
    public ZonedDateTime createdAt() {
        // Returns a fixed instant that does not depend on when the migration runs.
        return ZonedDateTime.parse("2021-07-05T18:16:00Z");
    }

    @Override
    public void upgrade() {
        // Looked up by template type rather than by title or prefix, so any existing failures set,
        // however it is named, prevents a second one from being saved.
        if (indexSetService.findOne(DBQuery.is("index_template_type", FailureIndexTemplateProvider.FAILURE_TEMPLATE_TYPE)).isPresent()) {
            return;
        }
        indexSetService.save(IndexSetConfig.builder()
                .title("Indexing and Processing Failures")
                .description("Stores messages that failed indexing or processing")
                .indexPrefix(FAILURE_INDEX_PREFIX)
                .indexTemplateType(FailureIndexTemplateProvider.FAILURE_TEMPLATE_TYPE)
                .indexTemplateName(FAILURE_INDEX_PREFIX + "-template")
                .isRegular(false)
                .build());
    }
}
