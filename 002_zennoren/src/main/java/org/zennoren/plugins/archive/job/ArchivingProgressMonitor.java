package org.zennoren.plugins.archive.job;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress and cancellation of archiving one index. Documents count as written (and uploaded) as
 * soon as they are processed; backends that upload separately track uploads themselves.
 */
public class ArchivingProgressMonitor {
    private final String indexName;
    private final AtomicLong processedDocuments = new AtomicLong();
    private final AtomicLong timestampMin = new AtomicLong(Long.MAX_VALUE);
    private final AtomicLong timestampMax = new AtomicLong(Long.MIN_VALUE);
    private volatile boolean cancelled = false;

    public ArchivingProgressMonitor(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled() {
        cancelled = true;
    }

    public void addProcessedDocuments(long count) {
        processedDocuments.addAndGet(count);
    }

    public long getProcessedDocuments() {
        return processedDocuments.get();
    }

    public long getWrittenDocuments() {
        return getProcessedDocuments();
    }

    public long getUploadedDocuments() {
        return getWrittenDocuments();
    }

    /** Widens the seen time range by one document timestamp (epoch milliseconds). */
    public void trackTimestamp(long timestamp) {
        timestampMin.accumulateAndGet(timestamp, Math::min);
        timestampMax.accumulateAndGet(timestamp, Math::max);
    }

    public long getTimestampMin() {
        return timestampMin.get();
    }

    public long getTimestampMax() {
        return timestampMax.get();
    }
}
