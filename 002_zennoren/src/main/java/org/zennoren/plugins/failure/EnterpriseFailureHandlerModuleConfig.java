package org.zennoren.plugins.failure;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;

import org.graylog2.plugin.PluginConfigBean;

/**
 * Settings of the failure handler module: how long the cluster-wide failure handling config is cached.
 */
public class EnterpriseFailureHandlerModuleConfig implements PluginConfigBean {
    @Parameter(value = "failure_handling_config_cache_ttl", validators = PositiveDurationValidator.class)
    private Duration configCacheTtl = Duration.seconds(30);

    public java.time.Duration getConfigCacheTtl() {
        return java.time.Duration.ofMillis(configCacheTtl.toMilliseconds());
    }
}
