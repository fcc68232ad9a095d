// Stand-in for the host server's base of plugin preflight-check modules.
package org.graylog2.plugin;

import org.graylog2.plugin.inject.Graylog2Module;

public abstract class PreflightCheckModule extends Graylog2Module {
}
