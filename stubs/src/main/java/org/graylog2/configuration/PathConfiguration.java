// Stand-in for the host server's path settings bean: only the members this project calls.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathConfiguration {
    @Parameter(value = "data_dir")
    private Path dataDir = Paths.get("data");

    @Parameter(value = "plugin_dir")
    private Path pluginDir = Paths.get("plugin");

    public Path getDataDir() {
        return dataDir;
    }

    public Path getPluginDir() {
        return pluginDir;
    }
}
