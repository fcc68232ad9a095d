// Stand-in for the host server's periodical task base: only the members this project calls.
package org.graylog2.plugin.periodical;

import org.slf4j.Logger;

public abstract class Periodical implements Runnable {
    public abstract boolean runsForever();

    public abstract boolean stopOnGracefulShutdown();

    public abstract boolean masterOnly();

    public boolean leaderOnly() {
        return masterOnly();
    }

    public abstract boolean startOnThisNode();

    public abstract boolean isDaemon();

    public abstract int getInitialDelaySeconds();

    public abstract int getPeriodSeconds();

    protected abstract Logger getLogger();

    public abstract void doRun();

    public void initialize() {
    }

    @Override
    public void run() {
        try {
            doRun();
        } catch (RuntimeException e) {
            getLogger().error("Uncaught exception in periodical", e);
        }
    }
}
