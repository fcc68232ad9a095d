/*
 * Loads plugins with the host's loader and with the forwarder's loader over the same class path
 * and a plugin directory that does not exist. The host loader yields the enterprise plugin, and
 * the forwarder loader leaves it out.
 */
package org.zennoren.forwarder.config;

import java.io.File;

import org.graylog2.shared.plugins.ChainingClassLoader;
import org.graylog2.shared.plugins.PluginLoader;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.enterprise.EnterprisePlugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ForwarderPluginLoaderTest {
    @Test
    void skipsTheServerOnlyPluginsTheHostLoaderFinds() {
        final File noDir = new File("does-not-exist");
        // Both loaders share one class loader, so they scan the same class path and only the
        // loader type differs.
        final ChainingClassLoader classLoader = new ChainingClassLoader(getClass().getClassLoader());
        assertTrue(new PluginLoader(noDir, classLoader).loadPlugins().stream().anyMatch(EnterprisePlugin.class::isInstance));
        assertFalse(new ForwarderPluginLoader(noDir, classLoader).loadPlugins().stream().anyMatch(EnterprisePlugin.class::isInstance));
    }
}
