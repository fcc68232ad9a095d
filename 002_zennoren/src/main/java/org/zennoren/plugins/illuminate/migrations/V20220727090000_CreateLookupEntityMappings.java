/*
 * Creates lookup entity mappings for the active bundle's enabled packs, guarded by a
 * MigrationCompleted marker in cluster config. When the marker is absent, it resolves the active
 * bundle's content and collects the ids of the enabled packs. It hands the metadata, the
 * processing content and those ids to the lookup entity service, then writes the marker.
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
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Creates the lookup entity mappings of the active bundle's enabled packs, once. */
public class V20220727090000_CreateLookupEntityMappings extends Migration {
    private final ClusterConfigService clusterConfigService;
    private final BundleDao bundleDao;
    private final BundleContentResolver contentResolver;
    private final LookupEntityService lookupEntityService;

    @Inject
    public V20220727090000_CreateLookupEntityMappings(ClusterConfigService clusterConfigService, BundleDao bundleDao,
            BundleContentResolver contentResolver, LookupEntityService lookupEntityService) {
        this.clusterConfigService = clusterConfigService;
        this.bundleDao = bundleDao;
        this.contentResolver = contentResolver;
        this.lookupEntityService = lookupEntityService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-07-27T09:00:00Z");
    }

    @Override
    public void upgrade() {
        // Any stored marker ends the run, whatever its done value; removing it makes the next run
        // create the mappings again.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            return;
        }
        final Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
        if (activeBundle.isPresent()) {
            final BundleContent content = contentResolver.getBundleContent(activeBundle.get().version());
            final Set<String> enabledPackIds = activeBundle.get().packs().stream()
                    .filter(ProcessingPackRecord::enabled).map(ProcessingPackRecord::packId).collect(Collectors.toSet());
            lookupEntityService.handleMigration(content.readMetadata(), content.readProcessingContent(), enabledPackIds);
        }
        // Written even when no bundle is active, so a bundle activated later gets no mappings from
        // this migration. If handleMigration throws, no marker is written and the next run tries
        // again.
        clusterConfigService.write(new MigrationCompleted(true));
    }

    public record MigrationCompleted(boolean done) {
    }
}
