// Stand-in for the host server's base of plugin Guice modules: only the members this project calls.
package org.graylog2.plugin;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.inject.Graylog2Module;

public abstract class PluginModule extends Graylog2Module {
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.emptySet();
    }
}
