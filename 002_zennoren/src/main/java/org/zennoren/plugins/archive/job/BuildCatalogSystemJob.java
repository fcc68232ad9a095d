/*
 * Runs a BuildCatalogJob as a host system job. execute runs the rebuild on the calling thread and
 * then sends a success audit event carrying the backend ids and the number of entries written.
 * Cancel requests and progress queries are forwarded to the wrapped job. A max concurrency of 1
 * asks the system job manager to allow only one rebuild at a time.
 */
package org.zennoren.plugins.archive.job;

import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.system.jobs.SystemJob;
import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;

import java.util.Map;

/**
 * Runs a catalog rebuild as a system job, one at a time.
 */
public class BuildCatalogSystemJob extends SystemJob {
    public interface Factory {
        BuildCatalogSystemJob create(BuildCatalogJob job);
    }

    private final BuildCatalogJob job;
    private final AuditEventSender auditEventSender;
    private final NodeId nodeId;

    @Inject
    public BuildCatalogSystemJob(@Assisted BuildCatalogJob job, AuditEventSender auditEventSender, NodeId nodeId) {
        this.job = job;
        this.auditEventSender = auditEventSender;
        this.nodeId = nodeId;
    }

    @Override
    public void execute() {
        // The audit event is sent only after run returns, and a cancelled run is also reported as
        // success with the entries written so far. An exception escaping run skips the event.
        final int entries = job.run();
        auditEventSender.success(AuditActor.system(nodeId), ArchiveAuditEventTypes.ARCHIVE_CATALOG_REBUILD,
                Map.of("backendIds", job.getBackendIds(), "entries", entries));
    }

    @Override
    public void requestCancel() {
        job.cancel();
    }

    @Override
    public int getProgress() {
        // Reported as a percentage of attempted backends, using the wrapped job's integer
        // arithmetic.
        return job.getProgress();
    }

    @Override
    public int maxConcurrency() {
        return 1;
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
        return "Rebuilds the archive catalog from the archive backends";
    }

    @Override
    public String getInfo() {
        return "Rebuilding the archive catalog of backends " + job.getBackendIds();
    }

    @Override
    public String getClassName() {
        // Uses the runtime class's canonical name, so a subclass reports its own name.
        return getClass().getCanonicalName();
    }
}
