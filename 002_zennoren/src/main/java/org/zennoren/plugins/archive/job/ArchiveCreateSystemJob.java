/*
 * Wraps an ArchiveCreateJob as a cancelable system job: execute runs it on the given indices and
 * action, cancel requests are forwarded to it, and progress is computed from its document counts.
 */
package org.zennoren.plugins.archive.job;

import com.google.inject.assistedinject.Assisted;

import java.util.List;

import javax.inject.Inject;

import org.graylog2.system.jobs.SystemJob;

public class ArchiveCreateSystemJob extends SystemJob {
    /**
     * Returned by maxConcurrency, allowing at most one concurrent instance.
     */
    private static final int MAX_CONCURRENCY = 1;

    private final IndexAction indexAction;
    private final ArchiveCreateJob job;
    private final List<String> indexNames;

    @Inject
    public ArchiveCreateSystemJob(@Assisted List<String> indexNames, @Assisted IndexAction indexAction,
                                  @Assisted ArchiveCreateJob job) {
        this.indexNames = indexNames;
        this.indexAction = indexAction;
        this.job = job;
    }

    public List<String> getIndexNames() {
        return indexNames;
    }

    @Override
    public void execute() {
        job.run(indexNames, indexAction);
    }

    @Override
    public void requestCancel() {
        job.cancel();
    }

    @Override
    public int getProgress() {
        // Guards against dividing by zero when the bulk count failed or found nothing.
        if (job.getTotalDocuments() <= 0) {
            return 0;
        }

        // Example: 250 processed of 1000 gives 0.25 × 100 = 25; floor truncates 33.3 to 33. Float
        // precision can shift results on very large counts.
        return (int) Math.floor((float) job.getProcessedDocuments() / job.getTotalDocuments() * 100);
    }

    public String getCurrentIndexInProgress() {
        return job.getCurrentIndexInProgress();
    }

    @Override
    public int maxConcurrency() {
        return MAX_CONCURRENCY;
    }

    @Override
    public boolean providesProgress() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Archives indices and deletes them";
    }

    @Override
    public String getInfo() {
        // Shows "null" as the current index before any index has started.
        return "Archiving documents in indices: " + String.join(",", indexNames) + ". Current index: " + getCurrentIndexInProgress();
    }

    public interface Factory {
        ArchiveCreateSystemJob create(List<String> indexNames, IndexAction indexAction, ArchiveCreateJob job);
    }

    @Override
    public String getClassName() {
        return getClass().getCanonicalName();
    }
}
