/*
 * Plugin entry point. It gives the host the plugin metadata, the main cloud module and the
 * preflight check module, and hands both modules the injected Configuration.
 */
package org.zennoren.plugins.cloud;

import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import org.graylog2.Configuration;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.PreflightCheckModule;

public class GraylogCloudPlugin implements Plugin {

    /**
     * This is set by field injection, so modules() and preflightCheckModules() see it only when
     * they are called after injection; before that they pass null to the modules.
     */
    @Inject
    private Configuration configuration;

    @Override
    public PluginMetaData metadata() {
        return new GraylogCloudMetaData();
    }

    @Override
    public Collection<PluginModule> modules() {
        // A new module instance is built on each call.
        return Collections.singletonList(new GraylogCloudModule(configuration));
    }

    @Override
    public Collection<PreflightCheckModule> preflightCheckModules() {
        return Collections.singletonList(new CloudPreflightCheckModule(configuration));
    }
}
