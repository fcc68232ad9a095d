/*
 * Guice plugin module that adds PrometheusMapperExporter as a singleton service and supplies
 * PrometheusExportConfiguration as this plugin's config bean.
 */
package org.zennoren.plugins.common.metrics;

import com.google.inject.Scopes;

import java.util.Set;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

public class MetricsModule extends PluginModule {
    @Override
    protected void configure() {
        serviceBinder().addBinding().to(PrometheusMapperExporter.class).in(Scopes.SINGLETON);
    }

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Set.of(new PrometheusExportConfiguration());
    }
}
