package org.zennoren.plugins.archive.job;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress of an archive whose segments are uploaded after writing: uploaded documents are
 * counted as each segment upload finishes.
 */
public class UploadingArchivingProgressMonitor extends ArchivingProgressMonitor {
    private final AtomicLong uploadedDocuments = new AtomicLong();

    public UploadingArchivingProgressMonitor(String indexName) {
        super(indexName);
    }

    public void addUploadedDocuments(long count) {
        uploadedDocuments.addAndGet(count);
    }

    @Override
    public long getUploadedDocuments() {
        return uploadedDocuments.get();
    }
}
