/*
 * Fixed plugin description read by the server. Its id is the plugin class's canonical name. Both
 * its version and its required server version are the version found on the classpath, so the
 * plugin is always considered compatible with the running server.
 */
package org.zennoren.plugins.cloud;

import java.net.URI;

import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.Version;

public class GraylogCloudMetaData implements PluginMetaData {
    @Override
    public String getUniqueId() {
        return GraylogCloudPlugin.class.getCanonicalName();
    }

    @Override
    public String getName() {
        return "Cloud";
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
        return Version.CURRENT_CLASSPATH;
    }

    @Override
    public String getDescription() {
        return "Cloud features of the server";
    }

    @Override
    public Version getRequiredVersion() {
        return Version.CURRENT_CLASSPATH;
    }
}
