/*
 * Polls the configuration directory through a commons-io FileAlterationMonitor and passes the
 * changes to DevelopmentFileChangeListener. The observer is created and attached only when both
 * development mode and reload are enabled. startUp and shutDown start and stop the monitor under
 * the same flag, so with either flag off the service does nothing. The monitor itself is always
 * built, so the field is never null.
 */
package org.zennoren.plugins.illuminate.development;

import com.google.common.util.concurrent.AbstractIdleService;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/** In development mode with reload enabled, checks the configuration directory for changes at the set interval. */
@Singleton
public class DevelopmentDirectoryObserverService extends AbstractIdleService {
    private final boolean active;
    private final FileAlterationMonitor monitor;

    @Inject
    public DevelopmentDirectoryObserverService(FileAlterationObserverFactory observerFactory,
                                               DevelopmentFileChangeListener listener,
                                               @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled,
                                               @Named("illuminate_development_directory_reload_enabled") boolean reloadEnabled,
                                               @Named("illuminate_development_directory_check_interval_millis") int intervalMillis) {
        this.active = developmentModeEnabled && reloadEnabled;
        // The interval is the pause between two directory checks, in milliseconds.
        this.monitor = new FileAlterationMonitor(intervalMillis);
        if (active) {
            final FileAlterationObserver observer = observerFactory.create();
            observer.addListener(listener);
            monitor.addObserver(observer);
        }
    }

    @Override
    protected void startUp() throws Exception {
        if (active) {
            monitor.start();
        }
    }

    @Override
    protected void shutDown() throws Exception {
        if (active) {
            monitor.stop();
        }
    }
}
