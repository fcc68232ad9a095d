// Stand-in for the host server's web UI settings provider: settings a plugin hands to the web interface.
package org.graylog2.web;

public interface PluginUISettingsProvider<T> {
    T pluginSettings();
}
