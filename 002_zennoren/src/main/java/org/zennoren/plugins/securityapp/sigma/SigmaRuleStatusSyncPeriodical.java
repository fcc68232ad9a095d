/*
 * Each run calls the sync service once and does nothing else. The periodical runs only on the
 * master node, first after 60 seconds and then once every configured interval. The interval is
 * injected under the sigma configuration's status-sync name.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.util.Duration;
import org.graylog2.plugin.periodical.Periodical;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reconciles the rules' enabled flag with the event processor jobs every sigma_status_sync_interval.
 */
public class SigmaRuleStatusSyncPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(SigmaRuleStatusSyncPeriodical.class);
    private final SigmaRuleStatusSyncService syncService;
    private final Duration interval;

    @Inject
    public SigmaRuleStatusSyncPeriodical(SigmaRuleStatusSyncService syncService,
                                         @Named(SigmaConfiguration.STATUS_SYNC_INTERVAL) Duration interval) {
        this.syncService = syncService;
        this.interval = interval;
    }

    @Override
    public void doRun() {
        syncService.syncSigmaRuleEventStatus();
    }

    @Override
    public boolean runsForever() {
        // False means the scheduler calls doRun again each period rather than starting it once.
        return false;
    }

    @Override
    public boolean stopOnGracefulShutdown() {
        return true;
    }

    @Override
    public boolean masterOnly() {
        // Because the task is master-only, the reconciliation happens on one node per period
        // instead of on every node.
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

    @Override
    public int getInitialDelaySeconds() {
        return 60;
    }

    @Override
    public int getPeriodSeconds() {
        // The duration is converted to whole seconds and cast to int. For example, an interval of
        // 5 minutes gives 300.
        return (int) interval.toSeconds();
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
