/*
 * Reads and writes the failure handler config held in cluster config, cached for the module's TTL.
 * Reads go through a single-entry cache keyed by the config class. On a miss the loader fetches
 * from the cluster and remembers the result; if the fetch throws, it falls back to the last good
 * value or the all-false default. update writes through and invalidates, so the next read fetches
 * again.
 */
package org.zennoren.plugins.failure.config;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.failure.EnterpriseFailureHandlerModuleConfig;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EnterpriseFailureHandlerConfigService {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final ClusterConfigService configService;
    private final LoadingCache<Class<EnterpriseFailureHandlerConfig>, EnterpriseFailureHandlerConfig> configCache;
    /**
     * Last value the loader produced; null until the first load.
     */
    private final AtomicReference<EnterpriseFailureHandlerConfig> lastFetchedConfig = new AtomicReference<>();

    @Inject
    public EnterpriseFailureHandlerConfigService(ClusterConfigService configService,
                                                 EnterpriseFailureHandlerModuleConfig moduleConfig) {
        this.configService = configService;
        // Entries expire a fixed time after loading, so a change written elsewhere in the cluster
        // is picked up once the TTL has passed.
        this.configCache = CacheBuilder.newBuilder()
                .expireAfterWrite(moduleConfig.getConfigCacheTtl())
                .build(new CacheLoader<>() {
                    @Override
                    public EnterpriseFailureHandlerConfig load(@Nonnull Class<EnterpriseFailureHandlerConfig> configClass) {
                        try {
                            // The previous value is ignored; getOrDefault yields DEFAULT_CONFIG
                            // when nothing is stored.
                            return lastFetchedConfig.updateAndGet(prev -> configService.getOrDefault(configClass, EnterpriseFailureHandlerConfig.DEFAULT_CONFIG));
                        } catch (Exception e) {
                            logger.warn("Failed to read configuration. Using previously fetched value (or defaults if fetching for the first time) as a fallback!");
                            return lastFetchedConfig.updateAndGet(prev -> prev == null ? EnterpriseFailureHandlerConfig.DEFAULT_CONFIG : prev);
                        }
                    }
                });
    }

    public EnterpriseFailureHandlerConfig read() {
        return configCache.getUnchecked(EnterpriseFailureHandlerConfig.class);
    }

    public EnterpriseFailureHandlerConfig update(final EnterpriseFailureHandlerConfig config) {
        configService.write(config);
        configCache.invalidate(EnterpriseFailureHandlerConfig.class);
        // Reloads through the cache; if that fetch fails, the caller gets the previously fetched
        // value rather than the config just written.
        return read();
    }
}
