// Stand-in for the host server's base of plugin Guice modules: only the members this project calls.
package org.graylog2.plugin;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.inject.Graylog2Module;

public abstract class PluginModule extends Graylog2Module {
    /** Registers a view resolver under its name (views are then addressed as "name:id"). */
    protected void installViewResolver(String name, Class<? extends org.zennoren.plugins.views.search.views.ViewResolver> resolverClass) {
        com.google.inject.multibindings.MapBinder.newMapBinder(binder(), String.class, org.zennoren.plugins.views.search.views.ViewResolver.class)
                .addBinding(name).to(resolverClass);
    }

    /** Registers an event processor type: its assisted factory (keyed by type) and its config and parameters subtypes. */
    protected void addEventProcessor(String name,
                                     Class<? extends org.zennoren.events.processor.EventProcessor> processorClass,
                                     Class<? extends org.zennoren.events.processor.EventProcessor.Factory<? extends org.zennoren.events.processor.EventProcessor>> factoryClass,
                                     Class<? extends org.zennoren.events.processor.EventProcessorConfig> configClass,
                                     Class<? extends org.zennoren.events.processor.EventProcessorParameters> parametersClass) {
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        com.google.inject.multibindings.MapBinder.newMapBinder(binder(), new com.google.inject.TypeLiteral<String>() {},
                        new com.google.inject.TypeLiteral<org.zennoren.events.processor.EventProcessor.Factory<? extends org.zennoren.events.processor.EventProcessor>>() {})
                .addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
        registerJacksonSubtype(parametersClass, name);
    }

    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.emptySet();
    }
}
