/*
 * Checks that the Java ServiceLoader discovers EnterprisePlugin, and that all of its modules
 * together start one test host, which answers an unknown path with 404.
 */
package org.zennoren.plugins.enterprise;

import java.util.Map;

import org.graylog2.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnterprisePluginTest {
    @Test
    void pluginIsFoundByTheHostAndItsModulesBuildOneInjector() throws Exception {
        assertTrue(java.util.ServiceLoader.load(Plugin.class).stream()
                .anyMatch(provider -> provider.type() == EnterprisePlugin.class));

        // Passes every module of the plugin at once, so conflicting bindings between them would
        // fail here at start.
        final TestHost host = TestHost.start(Map.of(), new EnterprisePlugin().modules().toArray(new org.graylog2.plugin.PluginModule[0]));

        // A 404 on an unbound path shows the REST layer came up after injection succeeded.
        assertEquals(404, host.request("GET", "/no-such-resource", null).statusCode());
    }
}
