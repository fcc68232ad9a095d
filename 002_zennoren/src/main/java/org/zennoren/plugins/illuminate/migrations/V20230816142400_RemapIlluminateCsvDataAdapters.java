/*
 * Hands the configuration directory, the active bundle's metadata and processing content, and the
 * ids of its enabled packs to the lookup entity service's remapping. This happens only while this
 * migration's own MigrationCompleted marker is absent from cluster config. The marker is checked
 * first and written last.
 */
package org.zennoren.plugins.illuminate.migrations;

import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.lookup.LookupEntityService;

import javax.inject.Inject;
import javax.inject.Named;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Makes the paths of stored Illuminate CSV data adapters relative to the bundle (drops the configuration directory), once. */
public class V20230816142400_RemapIlluminateCsvDataAdapters extends Migration {
    private final ClusterConfigService clusterConfigService;
    private final BundleDao bundleDao;
    private final BundleContentResolver contentResolver;
    private final LookupEntityService lookupEntityService;
    /**
     * Injected under the name illuminate_config_directory and passed on as its toString form.
     */
    private final Path configDirectory;

    @Inject
    public V20230816142400_RemapIlluminateCsvDataAdapters(ClusterConfigService clusterConfigService, BundleDao bundleDao,
            BundleContentResolver contentResolver, LookupEntityService lookupEntityService,
            @Named("illuminate_config_directory") Path configDirectory) {
        this.clusterConfigService = clusterConfigService;
        this.bundleDao = bundleDao;
        this.contentResolver = contentResolver;
        this.lookupEntityService = lookupEntityService;
        this.configDirectory = configDirectory;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-08-16T14:24:00Z");
    }

    @Override
    public void upgrade() {
        // This marker is a separate nested record type from the one in the mapping migration, so
        // each migration is tracked on its own.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            return;
        }
        final Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
        if (activeBundle.isPresent()) {
            final BundleContent content = contentResolver.getBundleContent(activeBundle.get().version());
            // Only the ids of enabled packs are passed to the remapping.
            final Set<String> enabledPackIds = activeBundle.get().packs().stream()
                    .filter(ProcessingPackRecord::enabled).map(ProcessingPackRecord::packId).collect(Collectors.toSet());
            lookupEntityService.handleRemappingMigration(configDirectory.toString(), content.readMetadata(), content.readProcessingContent(), enabledPackIds);
        }
        // Written even without an active bundle, and only after a remapping call that did not
        // throw.
        clusterConfigService.write(new MigrationCompleted(true));
    }

    public record MigrationCompleted(boolean done) {
    }
}
