// Stand-in for the host server's system job base: only the members this project calls.
package org.graylog2.system.jobs;

public abstract class SystemJob {
    public abstract void execute();

    public abstract void requestCancel();

    public abstract int getProgress();

    public abstract int maxConcurrency();

    public abstract boolean providesProgress();

    public abstract boolean isCancelable();

    public abstract String getDescription();

    public abstract String getInfo();

    public abstract String getClassName();
}
