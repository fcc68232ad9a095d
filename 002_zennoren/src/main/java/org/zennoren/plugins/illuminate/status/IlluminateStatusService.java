/*
 * Works out whether the current Illuminate and the deprecated Illuminate are present, and turns
 * that into an IlluminateStatus and into counter metrics. The current flag comes from
 * bundleDao.hasActiveBundle(). The deprecated flag is true when a pipeline title starts with the
 * Illuminate prefix, or when a content pack whose name matches the 1.x pattern has its own
 * revision among the recorded installations. publishStatusMetrics() reads the status and
 * increments one counter of each enabled/disabled pair per call.
 */
package org.zennoren.plugins.illuminate.status;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Iterables;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.bson.conversions.Bson;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbPipelineService;
import org.graylog2.contentpacks.ContentPackPersistenceService;
import org.graylog2.shared.utilities.StringUtils;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IlluminateStatusService {

    private final Logger LOG = LoggerFactory.getLogger(IlluminateStatusService.class);

    private static final String INSTALLATION_HAS_REVISION = "installation_has_revision";
    private static final String DEPRECATED_ILLUMINATE = "deprecatedIlluminate";
    private static final String ILLUMINATE = "illuminate";
    private static final String ENABLED = "true";
    private static final String DISABLED = "false";

    private final MongoDbPipelineService dbPipelineService;
    private final ContentPackPersistenceService contentPackPersistenceService;
    private final BundleDao bundleDao;
    private final Pattern contentPackNamePattern;
    private final Pattern pipelineNamePattern;
    private final Counter deprecatedIlluminateEnabledMetric;
    private final Counter deprecatedIlluminateDisabledMetric;
    private final Counter illuminateEnabledMetric;
    private final Counter illuminateDisabledMetric;

    @Inject
    public IlluminateStatusService(MongoDbPipelineService dbPipelineService,
                                   ContentPackPersistenceService contentPackPersistenceService,
                                   BundleDao bundleDao,
                                   MetricRegistry metricRegistry) {
        this.dbPipelineService = dbPipelineService;
        this.contentPackPersistenceService = contentPackPersistenceService;
        this.bundleDao = bundleDao;
        // The pattern is unanchored, so as a MongoDB regex filter it matches any content pack name
        // containing the product name, one whitespace character and a 1.x version with a single
        // digit after the dot.
        this.contentPackNamePattern = Pattern.compile("Graylog Illuminate\\s1\\.[0-9]");
        // Anchored at the start, so only pipeline titles beginning with "Illuminate:" count.
        this.pipelineNamePattern = Pattern.compile("^Illuminate:");
        this.deprecatedIlluminateEnabledMetric =
                metricRegistry.counter(buildMetricName(DEPRECATED_ILLUMINATE, ENABLED));
        this.deprecatedIlluminateDisabledMetric =
                metricRegistry.counter(buildMetricName(DEPRECATED_ILLUMINATE, DISABLED));
        this.illuminateEnabledMetric = metricRegistry.counter(buildMetricName(ILLUMINATE, ENABLED));
        this.illuminateDisabledMetric = metricRegistry.counter(buildMetricName(ILLUMINATE, DISABLED));
    }

    /**
     * MetricRegistry.name joins the runtime class name with the dotted suffix. For example,
     * version "illuminate" and enabled "false" give
     * org.zennoren.plugins.illuminate.status.IlluminateStatusService.illuminate.false.
     */
    private String buildMetricName(String version, String enabled) {
        return MetricRegistry.name(getClass(), StringUtils.f("%s.%s", version, enabled));
    }

    public IlluminateStatus getIlluminateStatus() {
        return IlluminateStatus.builder()
                .deprecatedIlluminateEnabled(deprecatedIlluminateInstalled())
                .illuminateEnabled(bundleDao.hasActiveBundle())
                .build();
    }

    /**
     * Checks whether Illuminate and deprecated Illuminate are enabled and publishes the status metrics
     */
    public void publishStatusMetrics() {
        IlluminateStatus illuminateStatus = getIlluminateStatus();
        // Counters only ever grow, so each one records how many publications saw that state rather
        // than what the current state is.
        if (illuminateStatus.illuminateEnabled()) {
            illuminateEnabledMetric.inc();
            LOG.debug("Illuminate is enabled.");
        } else {
            illuminateDisabledMetric.inc();
            LOG.debug("Illuminate is disabled.");
        }
        if (deprecatedIlluminateInstalled()) {
            deprecatedIlluminateEnabledMetric.inc();
            LOG.debug("deprecated Illuminate is enabled.");
        } else {
            deprecatedIlluminateDisabledMetric.inc();
            LOG.debug("deprecated Illuminate is disabled.");
        }
    }

    private boolean deprecatedIlluminateInstalled() {
        // Short-circuits: the content pack aggregation only runs when no matching pipeline was
        // found.
        return deprecatedIlluminatePipelinesInstalled() || deprecatedIlluminateContentPacksInstalled();
    }

    private boolean deprecatedIlluminatePipelinesInstalled() {
        long pipelineCount = dbPipelineService.count(DBQuery.regex("title", pipelineNamePattern));
        return pipelineCount > 0;
    }

    private boolean deprecatedIlluminateContentPacksInstalled() {
        // Matches content packs by name and joins the installations whose content_pack_id equals
        // the pack's id into the array result. It then projects a boolean saying whether the
        // pack's rev is among those installations' revisions, and keeps only rows where it is
        // true. For example, a pack with rev 3 and installations of revisions 1 and 3 yields true
        // and is kept. A pack with no installations gets an empty array and is dropped.
        List<Bson> aggregates = Arrays.asList(
                Aggregates.match(
                        Filters.regex("name", contentPackNamePattern)),
                Aggregates.lookup(
                        "content_packs_installations",
                        "id",
                        "content_pack_id",
                        "result"),
                Aggregates.project(
                        new BasicDBObject(INSTALLATION_HAS_REVISION,
                                new BasicDBObject("$in",
                                        Arrays.asList("$rev", "$result.content_pack_revision")))),
                Aggregates.match(Filters.eq(INSTALLATION_HAS_REVISION, true)));

        // Iterables.size walks the whole result to count it; any remaining row means some
        // deprecated pack revision is installed.
        return Iterables.size(contentPackPersistenceService.aggregate(aggregates)) > 0;
    }
}
