/*
 * One-time migration that renames theme keys inside stored theme override documents in the
 * customization_data collection: payload.teint becomes payload.light and payload.noir becomes
 * payload.dark. A MigrationCompleted marker in cluster config records a finished run. upgrade
 * checks the marker first and writes it only after the bulk write is acknowledged, so an
 * unacknowledged write leaves the migration to run again on a later call.
 */
package org.zennoren.plugins.customization.migrations;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateManyModel;
import com.mongodb.client.model.Updates;

import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V20230905130900_MigrateThemeNamesInCustomizations extends Migration {

    private static final Logger LOG = LoggerFactory.getLogger(V20230905130900_MigrateThemeNamesInCustomizations.class);

    /**
     * Dotted paths address fields nested in the payload sub-document, e.g. "payload.teint" matches
     * {payload: {teint: ...}}.
     */
    public static final String PAYLOAD_KEY = "payload";
    public static final String DARK_KEY = PAYLOAD_KEY + ".dark";
    public static final String LIGHT_KEY = PAYLOAD_KEY + ".light";
    public static final String NOIR_KEY = PAYLOAD_KEY + ".noir";
    public static final String TEINT_KEY = PAYLOAD_KEY + ".teint";
    private static final String THEME_OVERRIDES_KEY = "theme_overrides";

    private final ClusterConfigService configService;

    private final MongoCollection<Document> customizationsCollections;

    @Inject
    public V20230905130900_MigrateThemeNamesInCustomizations(ClusterConfigService configService,
                                                             MongoConnection mongoConnection) {
        this.configService = configService;
        this.customizationsCollections = mongoConnection.getMongoDatabase().getCollection("customization_data");
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-09-05T13:09:00Z");
    }

    @Override
    public void upgrade() {
        // A stored marker means an earlier run finished, so the renames are skipped entirely.
        if (configService.get(MigrationCompleted.class) != null) {
            LOG.debug("Migration already completed.");
            return;
        }

        // Restricts both updates to documents whose type field is "theme_overrides"; other
        // documents in the collection are left alone.
        final Bson themeOverridesType = Filters.eq("type", THEME_OVERRIDES_KEY);
        // Each UpdateManyModel applies to every matching document, and the exists filter limits
        // each rename to documents that still hold the old key; a document with only payload.noir
        // gets just the second rename. Both models are sent in one bulkWrite call.
        final BulkWriteResult result = customizationsCollections.bulkWrite(
                List.of(
                        new UpdateManyModel<>(
                                Filters.and(
                                        themeOverridesType,
                                        Filters.exists(TEINT_KEY)
                                ),
                                Updates.rename(TEINT_KEY, LIGHT_KEY)
                        ),
                        new UpdateManyModel<>(
                                Filters.and(
                                        themeOverridesType,
                                        Filters.exists(NOIR_KEY)
                                ),
                                Updates.rename(NOIR_KEY, DARK_KEY)
                        )
                )
        );

        // With an unacknowledged write concern no marker is written, and the next upgrade call
        // repeats the renames.
        if (result.wasAcknowledged()) {
            configService.write(new MigrationCompleted());
        }
    }

    /**
     * Empty record whose class serves as the cluster-config key for the completion marker read and
     * written in upgrade.
     */
    public record MigrationCompleted() {
    }
}
