/*
 * Adapts a ReportRenderJob to the host's SystemJob contract. execute() runs the job on the calling
 * thread. The remaining overrides declare the job not cancelable, without progress, and limited to
 * one concurrent run. getInfo() names the report by the id in the job's configuration.
 */
package org.zennoren.plugins.report.scheduler;

import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.graylog2.system.jobs.SystemJob;

/**
 * Runs a report generation as a host system job, one at a time.
 */
public class ReportRenderSystemJob extends SystemJob {
    public interface Factory {
        ReportRenderSystemJob create(ReportRenderJob job);
    }

    private final ReportRenderJob job;

    @Inject
    public ReportRenderSystemJob(@Assisted ReportRenderJob job) {
        this.job = job;
    }

    @Override
    public void execute() {
        job.run();
    }

    /**
     * Has nothing to do, since isCancelable() reports false.
     */
    @Override
    public void requestCancel() {
    }

    @Override
    public int getProgress() {
        return 0;
    }

    /**
     * A limit of 1 means the host runs at most one report generation of this job class at a time.
     */
    @Override
    public int maxConcurrency() {
        return 1;
    }

    @Override
    public boolean providesProgress() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getDescription() {
        return "Generates and sends a report";
    }

    @Override
    public String getInfo() {
        return "Report " + job.configuration().reportId();
    }

    @Override
    public String getClassName() {
        return getClass().getCanonicalName();
    }
}
