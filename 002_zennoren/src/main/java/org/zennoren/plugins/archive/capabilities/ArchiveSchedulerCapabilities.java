/*
 * Tells the scheduler which constraints archive jobs carry, reading the archive config afresh on
 * each call. It returns the leader-only constraint when leader restriction is on or no config is
 * stored, and an empty set otherwise. The missing-config branch matches ArchiveConfig's own
 * default of restrictToLeader true.
 */
package org.zennoren.plugins.archive.capabilities;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.scheduler.capabilities.SchedulerCapabilities;

public class ArchiveSchedulerCapabilities implements SchedulerCapabilities  {

    private final ArchiveConfigProvider archiveConfigProvider;

    @Inject
    public ArchiveSchedulerCapabilities(ArchiveConfigProvider archiveConfigProvider) {
        this.archiveConfigProvider = archiveConfigProvider;
    }

    @Override
    public Set<String> getJobConstraints() {
        final Optional<ArchiveConfig> archiveConfig = archiveConfigProvider.getArchiveConfig();
        if(archiveConfig.isPresent()) {
            return archiveConfig.get().restrictToLeader() ? ImmutableSet.of("org.zennoren.cluster.is-leader") : ImmutableSet.of();
        } else {
            // default if config not set
            return ImmutableSet.of("org.zennoren.cluster.is-leader");
        }
    }
}
