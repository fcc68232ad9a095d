/*
 * Sets the cluster-wide default rotation of new index sets to the time-based size-optimising
 * strategy, at most once per cluster. upgrade checks a completion marker in cluster config,
 * rewrites the index set defaults only when their rotation class differs, and then stores the
 * marker.
 */
package org.zennoren.plugins.cloud.config;

import java.time.ZonedDateTime;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.configuration.IndexSetsDefaultConfiguration;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;

/** Makes new index sets of the cloud run rotate with the time-size-optimising strategy, once. */
public class V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy extends Migration {
    /**
     * The stored default is compared to this class name exactly; the second name is written as the
     * "type" entry of the strategy's settings map.
     */
    static final String STRATEGY = "org.graylog2.indexer.rotation.strategies.TimeBasedSizeOptimizingStrategy";
    static final String STRATEGY_CONFIG = "org.graylog2.indexer.rotation.strategies.TimeBasedSizeOptimizingStrategyConfig";

    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy(ClusterConfigService clusterConfigService) {
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-05-23T15:26:22Z");
    }

    @Override
    public void upgrade() {
        // A stored marker means an earlier run finished, so any default an admin has chosen since
        // then is left alone.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            return;
        }
        final IndexSetsDefaultConfiguration current = clusterConfigService.get(IndexSetsDefaultConfiguration.class);
        // A default already on this strategy keeps its own lifetimes; a missing default or one
        // using another strategy is replaced with lifetimes of 30 to 40 days.
        if (current == null || !STRATEGY.equals(current.rotationStrategyClass())) {
            clusterConfigService.write(new IndexSetsDefaultConfiguration(STRATEGY,
                    Map.of("type", STRATEGY_CONFIG, "index_lifetime_min", "P30D", "index_lifetime_max", "P40D")));
        }
        // The marker is written after the default, so if that write throws, no marker is stored
        // and the next start tries again.
        clusterConfigService.write(new MigrationCompleted(true));
    }

    public record MigrationCompleted(boolean done) {
    }
}
