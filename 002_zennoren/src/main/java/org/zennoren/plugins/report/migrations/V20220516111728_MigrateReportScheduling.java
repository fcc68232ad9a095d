/*
 * Moves each report's top-level scheduling document into a delivery document whose scheduling
 * field is a one-element list holding the uppercased frequency and its configuration. The cluster
 * config service acts as a run-once guard: upgrade returns early if a MigrationCompleted record
 * exists, and it writes one with the migrated ids after the loop. Reports whose scheduling lacks
 * frequency or frequency_configuration are left unchanged and are not counted. Because the marker
 * is written anyway, later upgrade calls do not retry those skipped reports.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration to rewrite the reports scheduling configuration. The old data structure:
 *
 * <blockquote><pre>{@code
 * "scheduling" : {"frequency_configuration" : {...}, "frequency" : "daily"}
 * }</pre></blockquote>
 *
 * will be transformed in the new format:
 *
 * <blockquote><pre>{@code
 * "delivery": {
 *    "scheduling" : [
 *        {
 *          "frequency": "DAILY",
 *          "frequency_configuration" : {...}
 *        }
 *    ]
 *  }
 *  }</pre></blockquote>
 *
 * Any other fields of the old "scheduling" document are kept in "delivery".
 */
public class V20220516111728_MigrateReportScheduling extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20220516111728_MigrateReportScheduling.class);

    private static final String SCHEDULING_KEY = "scheduling";
    private static final String FREQUENCY_KEY = "frequency";
    private static final String FREQUENCY_CONFIGURATION_KEY = "frequency_configuration";
    /* package-private */
    static final String REPORTS_COLLECTION_NAME = "reports";

    private final ClusterConfigService clusterConfigService;
    private final MongoCollection<Document> reportsCollection;

    @Inject
    public V20220516111728_MigrateReportScheduling(
            MongoConnection mongoConnection,
            ClusterConfigService clusterConfigService) {
        this.clusterConfigService = clusterConfigService;
        this.reportsCollection = mongoConnection.getMongoDatabase().getCollection(REPORTS_COLLECTION_NAME);
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-05-16T11:17:28Z");
    }

    @Override
    public void upgrade() {
        // Only the presence of a stored completion record is checked; its count and ids play no
        // part in the decision.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            LOG.debug("Migration already completed.");
            return;
        }

        // Reports to be transformed have a "scheduling" document holding
        // "frequency" and "frequency_configuration" fields.
        final Set<String> reportIds = new HashSet<>();
        // Matches every report that has a scheduling field, whatever its contents; incomplete
        // entries are filtered out inside the loop.
        final Document oldFormatFilter = new Document(SCHEDULING_KEY, new Document("$exists", 1));

        final FindIterable<Document> documents = reportsCollection.find(oldFormatFilter);

        for (Iterator<Document> iterator = documents.iterator(); iterator.hasNext(); ) {
            final Document report = iterator.next();

            // access scheduling
            final Document scheduling = report.get(SCHEDULING_KEY, Document.class);

            // access frequency name and frequency configuration
            final String frequency = scheduling.get(FREQUENCY_KEY, String.class);
            final Document frequencyConfiguration = scheduling.get(FREQUENCY_CONFIGURATION_KEY, Document.class);

            // Skipped reports keep their old scheduling field and are left out of reportIds and
            // the logged count.
            if(frequency == null || frequencyConfiguration == null ) continue; // skip incomplete scheduling entries

            // transform frequency in uppercase unit
            final Document schedulingDoc = new Document();
            // Locale.ROOT keeps the conversion independent of the default locale, so "daily"
            // always becomes "DAILY".
            schedulingDoc.put(FREQUENCY_KEY, frequency.toUpperCase(Locale.ROOT));
            schedulingDoc.put(FREQUENCY_CONFIGURATION_KEY, frequencyConfiguration);

            // embed old scheduling configuration in a List
            final List<Document> newSchedulingList = Collections.singletonList(schedulingDoc);

            // restructure report configuration
            scheduling.remove(FREQUENCY_KEY);
            scheduling.remove(FREQUENCY_CONFIGURATION_KEY);
            // The stripped old scheduling document is reused as the delivery document, so its
            // other keys survive. For example, {frequency, frequency_configuration, x} becomes
            // delivery {x, scheduling: [{frequency, frequency_configuration}]}.
            scheduling.put(SCHEDULING_KEY, newSchedulingList);
            report.put("delivery", scheduling);
            // Removing the key from the in-memory report keeps $set from writing scheduling back.
            // MongoDB rejects an update whose $set and $unset touch the same path.
            report.remove(SCHEDULING_KEY);

            // save changes
            final Document update = new Document();
            // $set carries the whole modified report, so every top-level field is rewritten with
            // its in-memory value, including the new delivery document.
            update.put("$set", report);
            // remove old scheduling key
            update.put("$unset", new Document("scheduling", ""));
            // The filter matches on the report's _id, so the update touches exactly that one
            // document.
            reportsCollection.updateOne(new BasicDBObject("_id", report.getObjectId("_id")), update);

            // write report id in the temporary ids list
            final String reportId = report.getObjectId("_id").toString();
            // Ids are stored as hex strings in a set; its size supplies both the logged count and
            // the recorded count.
            reportIds.add(reportId);
        }

        LOG.info("Migration completed. {} reports where migrated.", reportIds.size());

        // The record is written only after the whole loop finishes. If an exception stops the
        // loop, a later run scans again, and reports already moved no longer have scheduling, so
        // they are not matched twice.
        clusterConfigService.write(MigrationCompleted.create(reportIds.size(), reportIds));
    }

    /**
     * Completion marker stored through ClusterConfigService. The upgrade method treats its mere
     * presence as proof that the migration already ran.
     */
    @JsonAutoDetect
    public static abstract class MigrationCompleted {
        @JsonProperty("modified_reports_count")
        public abstract long modifiedReportsCount();

        @JsonProperty("modified_reports_ids")
        public abstract Set<String> modifiedReportsIds();

        /**
         * Jackson uses this to read the stored marker back; a null id set makes the constructor
         * throw NullPointerException.
         */
        @JsonCreator
        public static MigrationCompleted create(@JsonProperty("modified_reports_count") long modifiedReportsCount,
                                                @JsonProperty("modified_reports_ids") Set<String> modifiedReportsIds) {
            return new AutoValue_V20220516111728_MigrateReportScheduling_MigrationCompleted(modifiedReportsCount,
                    modifiedReportsIds);
        }
    }
}
