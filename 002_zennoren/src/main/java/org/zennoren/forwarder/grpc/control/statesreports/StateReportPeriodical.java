/*
 * Sends a state report upstream periodically: each run builds a fresh request through
 * StateReportFactory and hands it to ControlClient.reportState. The schedule settings make it run
 * on every node, start with no initial delay, repeat every configured interval, run on a daemon
 * thread and stop on graceful shutdown.
 */
package org.zennoren.forwarder.grpc.control.statesreports;

import com.github.joschi.jadconfig.util.Duration;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.grpc.control.ControlClient;
import org.graylog2.plugin.periodical.Periodical;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateReportPeriodical extends Periodical {
    private static final Logger log = LoggerFactory.getLogger(StateReportPeriodical.class);

    private final ControlClient client;
    private final StateReportFactory stateReportFactory;
    /**
     * Used both as the scheduling period and in the debug message that announces the next report.
     */
    private final Duration interval;

    @Inject
    public StateReportPeriodical(ControlClient client,
                                 StateReportFactory stateReportFactory,
                                 @Named("forwarder_state_reporting_interval") Duration interval) {
        this.client = client;
        this.stateReportFactory = stateReportFactory;
        this.interval = interval;
    }

    @Override
    public void doRun() {
        // A new report is built on every run, so it reflects input states and meter rates at the
        // time of that run.
        final StateReportRequest request = stateReportFactory.create();
        log.debug("Reporting states of {} input(s) to upstream server.", request.getInputStateReportsCount());
        client.reportState(request);
        log.debug("Input states reported. Next report will be sent in [{}].", interval);
    }

    @Override
    public boolean runsForever() {
        // Returning false makes the scheduler repeat doRun every getPeriodSeconds instead of
        // running it once as a long-lived task.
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
        // Together with masterOnly returning false, this makes every node report its own inputs.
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
        // The interval is truncated to whole seconds and cast to int, so an interval shorter than
        // one second yields a period of 0.
        return (int)interval.toSeconds();
    }

    @Override
    protected Logger getLogger() {
        return log;
    }
}
