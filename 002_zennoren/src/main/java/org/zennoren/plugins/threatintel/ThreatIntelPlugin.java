/*
 * Plugin descriptor with fixed metadata and an empty module list, so loading it installs no
 * bindings. Its unique id is the class's canonical name. Both its own version and its required
 * version are the version found on the classpath.
 */
package org.zennoren.plugins.threatintel;

import java.net.URI;
import java.util.Collection;
import java.util.List;

import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.Version;

/**
 * The threat intelligence plug-in. It has no modules in this build; the forwarder's plug-in loader leaves it out.
 */
public class ThreatIntelPlugin implements Plugin {
    @Override
    public PluginMetaData metadata() {
        return new PluginMetaData() {
            @Override
            public String getUniqueId() {
                // The canonical class name keeps the id stable as long as the class is not moved
                // or renamed.
                return ThreatIntelPlugin.class.getCanonicalName();
            }

            @Override
            public String getName() {
                return "Threat Intelligence";
            }

            @Override
            public String getAuthor() {
                return "Security";
            }

            @Override
            public URI getURL() {
                return URI.create("https://localhost/");
            }

            @Override
            public Version getVersion() {
                // Version.CURRENT_CLASSPATH is also returned as the required version below.
                return Version.CURRENT_CLASSPATH;
            }

            @Override
            public String getDescription() {
                return "Threat intelligence lookups";
            }

            @Override
            public Version getRequiredVersion() {
                return Version.CURRENT_CLASSPATH;
            }
        };
    }

    @Override
    public Collection<PluginModule> modules() {
        // List.of() is immutable, so adding modules means returning a different list here.
        return List.of();
    }
}
