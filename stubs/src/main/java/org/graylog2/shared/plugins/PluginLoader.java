// Stand-in for the host server's plugin loader: plugins on the class path and in the plugin
// directory's jars, found by ServiceLoader.
package org.graylog2.shared.plugins;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.graylog2.plugin.Plugin;

public class PluginLoader {
    private final File pluginDir;
    protected final ChainingClassLoader classLoader;

    public PluginLoader(File pluginDir, ChainingClassLoader classLoader) {
        this.pluginDir = pluginDir;
        this.classLoader = classLoader;
        final File[] jars = pluginDir == null ? null : pluginDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                try {
                    classLoader.addClassLoader(new URLClassLoader(new URL[]{jar.toURI().toURL()}, classLoader.getParent()));
                } catch (MalformedURLException e) {
                    throw new IllegalStateException("Couldn't load plugin " + jar, e);
                }
            }
        }
    }

    /**
     * Plugins count as duplicates here only when they share a class, and none is dropped for the
     * server version it requires, unlike the host server's loader.
     */
    public Set<Plugin> loadPlugins() {
        final Set<Plugin> plugins = new LinkedHashSet<>();
        final Set<Class<?>> seen = new HashSet<>();
        for (Iterable<Plugin> source : java.util.List.of(loadClassPathPlugins(), loadJarPlugins())) {
            for (Plugin plugin : source) {
                if (seen.add(plugin.getClass())) {
                    plugins.add(plugin);
                }
            }
        }
        return plugins;
    }

    protected Iterable<Plugin> loadClassPathPlugins() {
        return ServiceLoader.load(Plugin.class);
    }

    protected Iterable<Plugin> loadJarPlugins() {
        return ServiceLoader.load(Plugin.class, classLoader);
    }
}
