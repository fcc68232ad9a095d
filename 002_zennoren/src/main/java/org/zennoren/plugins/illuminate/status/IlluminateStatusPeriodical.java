package org.zennoren.plugins.illuminate.status;

import com.github.joschi.jadconfig.util.Duration;
import org.graylog2.plugin.periodical.Periodical;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;

/** Publishes the Illuminate status counters at the configured interval. */
public class IlluminateStatusPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(IlluminateStatusPeriodical.class);
    private final IlluminateStatusService statusService;
    private final Duration interval;

    @Inject
    public IlluminateStatusPeriodical(IlluminateStatusService statusService,
                                      @Named("illuminate_status_publish_interval") Duration interval) {
        this.statusService = statusService;
        this.interval = interval;
    }

    @Override
    public void doRun() {
        statusService.publishStatusMetrics();
    }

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
        return false;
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
        return 0;
    }

    @Override
    public int getPeriodSeconds() {
        return (int) interval.toSeconds();
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
