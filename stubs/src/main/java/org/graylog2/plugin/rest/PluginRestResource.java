// Stand-in for the host server's marker of plugin REST resources.
package org.graylog2.plugin.rest;

public interface PluginRestResource {
}
