package org.zennoren.plugins.report.api;

public interface ReportSchedulingService {
    /**
     * This method should update all job trigger definitions used
     * by the job scheduler based on the current report configuration.
     */
    void synchronizeScheduler(ReportConfiguration report);

    /**
     * Removes the report's job definition and all of its triggers.
     */
    void removeSchedulerEntries(String reportId);
}
