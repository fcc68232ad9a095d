// Stand-in for the host server's exception for an invalid plugin configuration.
package org.graylog2.plugin.configuration;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
