// Stand-in for the host start's preflight stage: the plugins' preflight check modules in an injector of their own.
package org.graylog2.bootstrap.preflight;

import com.codahale.metrics.MetricRegistry;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.graylog2.plugin.Plugin;

public final class PluginPreflightChecks {
    private PluginPreflightChecks() {
    }

    /** Runs the checks the plugins register, with the configuration beans as read; a failing check throws. */
    public static void run(Set<Plugin> plugins, Collection<Object> configBeans) {
        // The beans as read, bound as the main injector binds them, which gives them their @Inject members.
        final List<Module> modules = new ArrayList<>(List.<Module>of(new NamedConfigParametersModule(configBeans), binder -> {
            binder.bind(MetricRegistry.class).toInstance(new MetricRegistry());
            binder.bind(Boolean.class).annotatedWith(com.google.inject.name.Names.named("isDevelopmentServer")).toInstance(false);
            MapBinder.newMapBinder(binder, String.class, PreflightCheck.class);
        }));
        plugins.forEach(plugin -> modules.addAll(plugin.preflightCheckModules()));
        Guice.createInjector(modules).getInstance(PreflightCheckService.class).runChecks();
    }
}
