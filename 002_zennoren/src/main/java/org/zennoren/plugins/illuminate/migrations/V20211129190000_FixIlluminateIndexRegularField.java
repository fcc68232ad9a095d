/*
 * Marks every stored index set whose template type is illuminate_content as regular. A single
 * updateMany on index_sets sets regular to true wherever it is not already true, so a second run
 * modifies nothing. A log line is written only when documents changed.
 */
package org.zennoren.plugins.illuminate.migrations;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import java.time.ZonedDateTime;

/** Index sets of Illuminate content are regular index sets: sets "regular" where it is missing or false. */
public class V20211129190000_FixIlluminateIndexRegularField extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20211129190000_FixIlluminateIndexRegularField.class);
    private final MongoConnection mongoConnection;

    @Inject
    public V20211129190000_FixIlluminateIndexRegularField(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2021-11-29T19:00:00Z");
    }

    @Override
    public void upgrade() {
        // Filters.ne also matches documents lacking the field, so both missing and false values
        // are covered.
        final long fixed = mongoConnection.getMongoDatabase().getCollection("index_sets").updateMany(
                Filters.and(Filters.eq("index_template_type", "illuminate_content"), Filters.ne("regular", true)),
                Updates.set("regular", true)).getModifiedCount();
        if (fixed > 0) {
            LOG.info("Marked {} Illuminate index sets as regular", fixed);
        }
    }
}
