// Stand-in for the host server's path settings bean: only the members this project calls.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathConfiguration {
    public static final Path DEFAULT_DATA_DIR = Paths.get("data");

    @Parameter(value = "data_dir")
    private Path dataDir = DEFAULT_DATA_DIR;

    @Parameter(value = "bin_dir")
    private Path binDir = Paths.get("bin");

    @Parameter(value = "plugin_dir")
    private Path pluginDir = Paths.get("plugin");

    public Path getDataDir() {
        return dataDir;
    }

    public Path getPluginDir() {
        return pluginDir;
    }
}
