/*
 * Adds a query string decorator, declares the map of parameter binding handlers, registers two
 * message chunk writers with Jersey, binds GelfEncoder and contributes ExportConfiguration as a
 * config bean.
 */
package org.zennoren.plugins.enterprise.search;

import com.google.common.collect.ImmutableSet;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

import org.zennoren.plugins.enterprise.search.elasticsearch.QueryStringParameterSubstitution;
import org.zennoren.plugins.enterprise.search.export.ExportConfiguration;
import org.zennoren.plugins.enterprise.search.export.GelfEncoder;
import org.zennoren.plugins.enterprise.search.export.SimpleMessageChunkJsonWriter;
import org.zennoren.plugins.enterprise.search.export.SimpleMessageChunkPlainTextWriter;
import org.zennoren.plugins.views.search.Parameter;
import org.zennoren.plugins.views.search.engine.QueryStringDecorator;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

/**
 * Registers the parameter substitution for query strings and the export writers; both ask the
 * "ViewsLicenseCheck" that the licence module binds.
 */
public class EnterpriseSearchModule extends PluginModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), QueryStringDecorator.class).addBinding().to(QueryStringParameterSubstitution.class);
        // Declares the map even though no entries are added here, so injecting Map<String,
        // Parameter.BindingHandler> yields an empty map rather than failing, and other modules can
        // add entries to it.
        MapBinder.newMapBinder(binder(), String.class, Parameter.BindingHandler.class);

        // The bound values are the writer classes themselves, and Jersey receives them as
        // additional components.
        jerseyAdditionalComponentsBinder().addBinding().toInstance(SimpleMessageChunkJsonWriter.class);
        jerseyAdditionalComponentsBinder().addBinding().toInstance(SimpleMessageChunkPlainTextWriter.class);
        bind(GelfEncoder.class);
    }

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return ImmutableSet.of(new ExportConfiguration());
    }
}
