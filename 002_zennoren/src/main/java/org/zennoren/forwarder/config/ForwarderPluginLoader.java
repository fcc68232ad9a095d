/*
 * Loads plugins through Java's ServiceLoader from two sources: the application class path, and the
 * plugin jars reached through the chaining class loader passed to the parent. Any plugin whose
 * exact class is listed in SKIP_PLUGINS is dropped. Results are gathered into sets, so plugins
 * that are equal collapse to one.
 */
package org.zennoren.forwarder.config;

import java.io.File;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.zennoren.plugins.enterprise.EnterprisePlugin;
import org.zennoren.plugins.threatintel.ThreatIntelPlugin;
import org.graylog2.plugin.Plugin;
import org.graylog2.shared.plugins.ChainingClassLoader;
import org.graylog2.shared.plugins.PluginLoader;

public class ForwarderPluginLoader extends PluginLoader {
    public static final List<Class<? extends Plugin>> SKIP_PLUGINS = List.of(ThreatIntelPlugin.class, EnterprisePlugin.class);

    public ForwarderPluginLoader(File pluginDir, ChainingClassLoader classLoader) {
        super(pluginDir, classLoader);
    }

    @Override
    protected Iterable<Plugin> loadClassPathPlugins() {
        return ServiceLoader.load(Plugin.class).stream().map(ServiceLoader.Provider::get)
                .filter(this::isForwarderPlugin).collect(Collectors.toSet());
    }

    @Override
    protected Iterable<Plugin> loadJarPlugins() {
        return ServiceLoader.load(Plugin.class, classLoader).stream().map(ServiceLoader.Provider::get)
                .filter(this::isForwarderPlugin).collect(Collectors.toSet());
    }

    private boolean isForwarderPlugin(Plugin plugin) {
        // Compares the runtime class exactly, so a subclass of a skipped plugin would still load.
        return !SKIP_PLUGINS.contains(plugin.getClass());
    }
}
