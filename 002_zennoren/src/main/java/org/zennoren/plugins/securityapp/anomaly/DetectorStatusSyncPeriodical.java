/*
 * Scheduled task that hands each run to the status sync service; all scheduling behaviour comes
 * from the overrides below.
 */
package org.zennoren.plugins.securityapp.anomaly;

import javax.inject.Inject;

import org.graylog2.plugin.periodical.Periodical;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reconciles the stored detector configurations with the detectors OpenSearch holds, every minute
 * on the leader.
 */
public class DetectorStatusSyncPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(DetectorStatusSyncPeriodical.class);

    private final DetectorStatusSyncService syncService;

    @Inject
    public DetectorStatusSyncPeriodical(DetectorStatusSyncService syncService) {
        this.syncService = syncService;
    }

    @Override
    public void doRun() {
        // Exceptions thrown by the sync are not caught here.
        syncService.syncDetectorConfigStatus();
    }

    /**
     * False, so the task is scheduled at the period below rather than started once.
     */
    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public boolean stopOnGracefulShutdown() {
        return true;
    }

    @Override
    public boolean masterOnly() {
        return true;
    }

    @Override
    public boolean startOnThisNode() {
        return true;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    /**
     * The first run waits 30 seconds after startup; later runs follow the 60-second period.
     */
    @Override
    public int getInitialDelaySeconds() {
        return 30;
    }

    @Override
    public int getPeriodSeconds() {
        return 60;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
