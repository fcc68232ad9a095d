/*
 * Registers the license-backed telemetry provider with Guice: an optional binding for
 * TelemetryEnterpriseDataProvider is declared and then filled with
 * TelemetryEnterpriseDataProviderImpl, so code injecting that optional provider receives this
 * implementation.
 */
package org.zennoren.plugins.telemetry;

import com.google.inject.multibindings.OptionalBinder;

import org.zennoren.plugins.telemetry.license.TelemetryEnterpriseDataProviderImpl;
import org.graylog2.plugin.PluginModule;
import org.graylog2.telemetry.enterprise.TelemetryEnterpriseDataProvider;

public class TelemetryEnterpriseModule extends PluginModule {
    @Override
    protected void configure() {
        OptionalBinder.newOptionalBinder(binder(), TelemetryEnterpriseDataProvider.class)
                .setBinding()
                .to(TelemetryEnterpriseDataProviderImpl.class);
    }
}
