/*
 * Declares two settings for the asset plugin, a maximum cache size and a cache duration, read
 * under keys that start with "assets_" and checked to be positive.
 */
package org.zennoren.plugins.securityapp.asset;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;
import com.github.joschi.jadconfig.validators.PositiveLongValidator;

import org.graylog2.configuration.PathConfiguration;
import org.graylog2.plugin.PluginConfigBean;

public class AssetConfiguration extends PathConfiguration implements PluginConfigBean {
    public static final String PREFIX = "assets_";
    public static final String MAX_CACHE_SIZE = PREFIX + "max_cache_size";
    public static final String CACHE_TIME = PREFIX + "cache_time";

    /**
     * Stays 1000 unless the key is set; PositiveLongValidator rejects zero or negative values.
     */
    @Parameter(value = MAX_CACHE_SIZE, validators = {PositiveLongValidator.class})
    private Long maxCacheSize = 1000L;

    /**
     * Stays one day unless set; a zero or negative duration fails validation.
     */
    @Parameter(value = CACHE_TIME, validators = {PositiveDurationValidator.class})
    private Duration cacheTime = Duration.days(1L);

}
