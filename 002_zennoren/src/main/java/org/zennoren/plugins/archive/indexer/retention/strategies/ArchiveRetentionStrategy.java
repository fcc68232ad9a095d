/*
 * Implements the archive retention strategy for an index set. When the set holds more managed
 * indices than the configured maximum, the surplus is handed to a single archive system job along
 * with the configured index action, and that job decides what happens to the indices afterwards.
 * retain reads the strategy config from the index set, picks the first surplus names in the order
 * getManagedIndices returns them, and builds a fresh archive-creation job for them. A concurrency
 * refusal from the system job manager is logged and not rethrown. The default configuration keeps
 * 20 indices and closes the archived ones.
 */
package org.zennoren.plugins.archive.indexer.retention.strategies;

import java.util.List;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.retention.RetentionStrategy;
import org.graylog2.indexer.retention.RetentionStrategyConfig;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.job.ArchiveCreateJob;
import org.zennoren.plugins.archive.job.ArchiveCreateSystemJob;
import org.zennoren.plugins.archive.job.IndexAction;
import org.zennoren.plugins.archive.metadata.id.UniqueArchiveIdGenerator;

/**
 * The "archive" retention strategy: the indices of a set beyond its kept count are archived in one
 * system job, which then closes, deletes or keeps them.
 */
public class ArchiveRetentionStrategy implements RetentionStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveRetentionStrategy.class);

    private final ArchiveConfigProvider archiveConfigProvider;
    private final ArchiveCreateJob.Factory createJobFactory;
    private final ArchiveCreateSystemJob.Factory systemJobFactory;
    private final SystemJobManager systemJobManager;
    private final Indices indices;

    @Inject
    public ArchiveRetentionStrategy(ArchiveConfigProvider archiveConfigProvider, ArchiveCreateJob.Factory createJobFactory,
                                    ArchiveCreateSystemJob.Factory systemJobFactory, SystemJobManager systemJobManager,
                                    Indices indices) {
        this.archiveConfigProvider = archiveConfigProvider;
        this.createJobFactory = createJobFactory;
        this.systemJobFactory = systemJobFactory;
        this.systemJobManager = systemJobManager;
        this.indices = indices;
    }

    @Override
    public void retain(IndexSet indexSet) {
        // The cast requires the index set's retention config to be an
        // ArchiveRetentionStrategyConfig; any other config type throws ClassCastException here.
        final ArchiveRetentionStrategyConfig config = (ArchiveRetentionStrategyConfig) indexSet.getConfig().retentionStrategy();
        final List<String> managed = List.of(indexSet.getManagedIndices());
        // Example: 25 managed indices and a maximum of 20 give removeCount 5. With 20 or fewer
        // indices the count is zero or negative, and nothing is submitted.
        final int removeCount = managed.size() - config.maxNumberOfIndices();
        if (removeCount <= 0) {
            return;
        }
        // copyOf detaches the chosen names from the subList view, so the job holds its own
        // immutable list of the first removeCount names.
        final List<String> toArchive = List.copyOf(managed.subList(0, removeCount));
        // A new creation job, with the current archive config and its own id generator, is built
        // on every retain call that finds a surplus.
        final ArchiveCreateJob job = createJobFactory.create(archiveConfigProvider.get(), new UniqueArchiveIdGenerator(indices), false);
        try {
            // If the manager refuses with SystemJobConcurrencyException, this call archives
            // nothing and the indices stay managed; the failure is only logged.
            systemJobManager.submit(systemJobFactory.create(toArchive, config.indexAction(), job));
        } catch (SystemJobConcurrencyException e) {
            LOG.error("Unable to archive indices <{}> of index set <{}>: an archive job is running", toArchive, indexSet.getConfig().id(), e);
        }
    }

    @Override
    public Class<? extends RetentionStrategyConfig> configurationClass() {
        return ArchiveRetentionStrategyConfig.class;
    }

    @Override
    public RetentionStrategyConfig defaultConfiguration() {
        // Default: keep 20 indices and close each index once it is archived.
        return new ArchiveRetentionStrategyConfig(20, IndexAction.CLOSE);
    }
}
