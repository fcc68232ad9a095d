/*
 * Fixed metadata for the enterprise plugin: its unique id is EnterprisePlugin's canonical class
 * name, and both the version and the required version are the version found on the classpath.
 */
package org.zennoren.plugins.enterprise;

import java.net.URI;

import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.Version;

public class EnterprisePluginMetaData implements PluginMetaData {
    @Override
    public String getUniqueId() {
        // Moving or renaming EnterprisePlugin changes this id.
        return EnterprisePlugin.class.getCanonicalName();
    }

    @Override
    public String getName() {
        return "Enterprise";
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
        return "Enterprise features of the server";
    }

    @Override
    public Version getRequiredVersion() {
        return Version.CURRENT_CLASSPATH;
    }
}
