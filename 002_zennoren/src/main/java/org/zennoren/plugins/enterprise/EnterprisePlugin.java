package org.zennoren.plugins.enterprise;

import java.util.Collection;
import java.util.List;

import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;

/**
 * The on-premise server's plug-in: returns every enterprise module that is in the build.
 */
public class EnterprisePlugin implements Plugin {
    @Override
    public PluginMetaData metadata() {
        return new EnterprisePluginMetaData();
    }

    @Override
    public Collection<PluginModule> modules() {
        return List.of(
        );
    }
}
