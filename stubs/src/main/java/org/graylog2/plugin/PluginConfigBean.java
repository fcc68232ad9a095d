// Stand-in for the host server's marker of a plugin configuration bean (read with jadconfig).
package org.graylog2.plugin;

public interface PluginConfigBean {
}
