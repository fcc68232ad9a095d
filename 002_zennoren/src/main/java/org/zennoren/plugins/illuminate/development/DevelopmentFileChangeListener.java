/*
 * Gathers the file events of one directory check and reloads at most once per check. The create,
 * change and delete callbacks only set a flag. commons-io calls onStop after the observer has
 * compared the whole directory, so several edited files lead to one load() followed by one
 * processing restart.
 */
package org.zennoren.plugins.illuminate.development;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Provider;
import java.io.File;

/** After a check of the directory found changes: load the directory again and restart processing. */
public class DevelopmentFileChangeListener extends FileAlterationListenerAdaptor {
    private static final Logger LOG = LoggerFactory.getLogger(DevelopmentFileChangeListener.class);

    private final DevelopmentConfigDirectoryManager manager;
    /**
     * Through the Provider, the configuration manager is only obtained when a reload actually
     * happens.
     */
    private final Provider<ProcessingConfigurationManager> configurationManager;
    /**
     * Set by the callbacks and read in onStop during the same check.
     */
    private boolean changed;

    @Inject
    public DevelopmentFileChangeListener(DevelopmentConfigDirectoryManager manager,
                                         Provider<ProcessingConfigurationManager> configurationManager) {
        this.manager = manager;
        this.configurationManager = configurationManager;
    }

    @Override
    public void onFileCreate(File file) {
        changed = true;
    }

    @Override
    public void onFileChange(File file) {
        changed = true;
    }

    @Override
    public void onFileDelete(File file) {
        changed = true;
    }

    @Override
    public void onStop(FileAlterationObserver observer) {
        if (changed) {
            changed = false;
            LOG.info("Illuminate configuration directory changed: reloading");
            try {
                manager.load();
                configurationManager.get().restart();
            } catch (RuntimeException e) {
                LOG.error("Could not reload the Illuminate configuration directory", e);
            }
        }
    }
}
