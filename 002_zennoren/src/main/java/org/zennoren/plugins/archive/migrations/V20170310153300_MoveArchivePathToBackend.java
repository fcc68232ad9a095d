/*
 * Migration that turns the legacy archive path of a stored config into a file system backend
 * record and links the config to it. Migrations run in createdAt order, so this one runs after the
 * default-config migration and finds the config stored there. Nothing changes in cloud mode, when
 * no config is stored, or when the config already names a backend. Because of that last case, a
 * second run is a no-op.
 */
package org.zennoren.plugins.archive.migrations;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.Configuration;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.backends.fs.FSBackendSettingsDTOV1;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;

/**
 * Archives used to go to the config's archive path. Outside the cloud, a config without backend
 * gets a file system backend on that path, and the config names it.
 */
public class V20170310153300_MoveArchivePathToBackend extends Migration {
    private final Configuration configuration;
    private final ArchiveConfigProvider archiveConfigProvider;
    private final ArchiveBackendService backendService;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20170310153300_MoveArchivePathToBackend(Configuration configuration, ArchiveConfigProvider archiveConfigProvider,
                                                     ArchiveBackendService backendService, ClusterConfigService clusterConfigService) {
        this.configuration = configuration;
        this.archiveConfigProvider = archiveConfigProvider;
        this.backendService = backendService;
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2017-03-10T15:33:00Z");
    }

    @Override
    public void upgrade() {
        final Optional<ArchiveConfig> config = archiveConfigProvider.getArchiveConfig();
        // A non-empty backendId means the config was already moved or was set up with a backend,
        // so its archive path is left alone.
        if (configuration.isCloud() || config.isEmpty() || !config.get().backendId().isEmpty()) {
            return;
        }
        // The new backend's output path is the config's archive path, so the backend points at the
        // same directory that archives were written to.
        final ArchiveBackendConfig backend = backendService.save(ArchiveBackendConfig.builder()
                .title("Default file system backend")
                .description("Archives in " + config.get().archivePath())
                .settings(FSBackendSettingsDTOV1.builder().outputPath(config.get().archivePath()).build())
                .build());
        // The backend must be saved first so that it has an id. The config is then rebuilt through
        // toBuilder with only backendId changed and written back, replacing the stored config.
        clusterConfigService.write(new ArchiveConfig.Converter().toDto(config.get().toBuilder().backendId(backend.id()).build()));
    }
}
