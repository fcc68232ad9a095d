/*
 * Declares the plugin's export settings: one boolean flag read from the configuration under
 * export_gelf_use_now_timestamps, which defaults to false.
 */
package org.zennoren.plugins.enterprise.search.export;

import com.github.joschi.jadconfig.Parameter;

import org.graylog2.plugin.PluginConfigBean;

public class ExportConfiguration implements PluginConfigBean {
    private static final String PREFIX = "export_";

    public static final String USE_NOW_GELF_TIMESTAMPS = PREFIX + "gelf_use_now_timestamps";

    @Parameter(value = USE_NOW_GELF_TIMESTAMPS)
    private boolean useNowGelfTimestamps = false;
}
