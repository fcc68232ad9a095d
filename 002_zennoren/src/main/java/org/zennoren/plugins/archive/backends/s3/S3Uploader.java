/*
 * Runs segment uploads on a single background thread that start() creates. queueUpload submits the
 * work and keeps each Future, waitforShutdown drains them and surfaces failures, and close() stops
 * the thread. start() must be called before queueUpload.
 */
package org.zennoren.plugins.archive.backends.s3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.job.UploadingArchivingProgressMonitor;

/**
 * Uploads finished segment files in the background, one at a time and in the order queued, and
 * counts the uploaded documents on the monitor.
 */
public class S3Uploader implements AutoCloseable {
    private final S3BackendClient client;
    private final List<Future<?>> uploads = new ArrayList<>();
    private ExecutorService executor;
    private ArchivingProgressMonitor monitor;

    public S3Uploader(S3BackendClient client) {
        this.client = client;
    }

    public record UploadRequest(File file, String key, long documents) {
    }

    public void start(ArchivingProgressMonitor monitor) {
        this.monitor = monitor;
        // Each call creates a fresh single-thread executor.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public synchronized void queueUpload(UploadRequest request) {
        if (executor == null) {
            throw new IllegalStateException("Uploader not started");
        }
        uploads.add(executor.submit(() -> {
            // Checked when the task runs, not when it is queued, so a cancel skips every upload
            // still waiting.
            if (monitor.isCancelled()) {
                return;
            }
            client.uploadFile(request.file(), request.key());
            // Only an uploading monitor counts documents; for any other monitor the upload is
            // simply performed.
            if (monitor instanceof UploadingArchivingProgressMonitor uploading) {
                uploading.addUploadedDocuments(request.documents());
            }
        }));
    }

    /** Waits for every queued upload; a failed upload fails the archive. */
    public void waitforShutdown() throws ArchivingException {
        // Shutdown lets queued uploads finish but rejects new ones, so queueUpload afterwards
        // throws RejectedExecutionException.
        executor.shutdown();
        // Awaits each Future in queue order; the first failure is thrown and the later uploads are
        // not awaited.
        for (Future<?> upload : List.copyOf(uploads)) {
            try {
                upload.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ArchivingException("Segment upload interrupted", e);
            } catch (ExecutionException e) {
                throw new ArchivingException("Segment upload failed", e.getCause());
            }
        }
    }

    @Override
    public void close() {
        if (executor != null) {
            // Interrupts a running upload and drops the queued ones; does nothing before start().
            executor.shutdownNow();
        }
    }
}
