package org.zennoren.plugins.securityapp.investigations.index;

import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import org.graylog2.plugin.PluginModule;
import org.graylog2.storage.SearchVersion;

/**
 * The version map InvestigationsAdapterProvider reads: the adapter to use per search cluster
 * distribution and major version.
 */
public class InvestigationsAdapterModule extends PluginModule {
    @Override
    protected void configure() {
        MapBinder.newMapBinder(binder(), TypeLiteral.get(SearchVersion.class), TypeLiteral.get(InvestigationsAdapter.class))
                .addBinding(SearchVersion.opensearch("2.0.0")).to(InvestigationsAdapterOS2.class);
    }
}
