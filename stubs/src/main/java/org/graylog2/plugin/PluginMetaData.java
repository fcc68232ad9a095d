// Stand-in for the host server's plugin metadata: only the members this project calls.
package org.graylog2.plugin;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

public interface PluginMetaData {
    String getUniqueId();

    String getName();

    String getAuthor();

    URI getURL();

    Version getVersion();

    String getDescription();

    Version getRequiredVersion();

    default Set<ServerStatus.Capability> getRequiredCapabilities() {
        return Collections.emptySet();
    }
}
