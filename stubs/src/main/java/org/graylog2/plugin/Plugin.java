// Stand-in for the host server's plugin entry point: only the members this project calls.
package org.graylog2.plugin;

import java.util.Collection;
import java.util.Collections;

public interface Plugin {
    PluginMetaData metadata();

    Collection<PluginModule> modules();

    default Collection<PreflightCheckModule> preflightCheckModules() {
        return Collections.emptySet();
    }
}
