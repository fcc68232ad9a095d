package org.zennoren.plugins.illuminate.processing.state;

import com.google.common.util.concurrent.AbstractIdleService;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.development.DevelopmentConfigDirectoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import java.util.Optional;

/**
 * Loads the active bundle (or, in development mode, the configuration directory) into the processing
 * state providers at start, and again on every restart.
 */
@Singleton
public class ProcessingConfigurationManager extends AbstractIdleService {
    private static final Logger LOG = LoggerFactory.getLogger(ProcessingConfigurationManager.class);

    private final BundleDao bundleDao;
    private final BundleContentResolver contentResolver;
    private final DevelopmentConfigDirectoryManager developmentManager;
    private final ProcessingContentProvider contentProvider;
    private final LookupTableServiceProvider lookupTableServiceProvider;
    private final boolean developmentModeEnabled;
    private volatile BundleContent activeContent;

    @Inject
    public ProcessingConfigurationManager(BundleDao bundleDao,
                                          BundleContentResolver contentResolver,
                                          DevelopmentConfigDirectoryManager developmentManager,
                                          ProcessingContentProvider contentProvider,
                                          LookupTableServiceProvider lookupTableServiceProvider,
                                          @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        this.bundleDao = bundleDao;
        this.contentResolver = contentResolver;
        this.developmentManager = developmentManager;
        this.contentProvider = contentProvider;
        this.lookupTableServiceProvider = lookupTableServiceProvider;
        this.developmentModeEnabled = developmentModeEnabled;
    }

    /** The content the processing state was loaded from, if any. */
    public Optional<BundleContent> activeBundleContent() {
        return Optional.ofNullable(activeContent);
    }

    public synchronized void restart() {
        LOG.info("Restarting Illuminate processing");
        stopProviders();
        load();
    }

    @Override
    protected synchronized void startUp() {
        load();
    }

    @Override
    protected synchronized void shutDown() {
        stopProviders();
    }

    private void stopProviders() {
        lookupTableServiceProvider.shutDown();
        contentProvider.shutDown();
        activeContent = null;
    }

    private void load() {
        final BundleRecord activeBundle;
        final BundleContent content;
        if (developmentModeEnabled) {
            activeBundle = null;
            content = developmentManager.getBundleContent().orElse(null);
        } else {
            activeBundle = bundleDao.getActiveBundle().orElse(null);
            content = activeBundle == null ? null : contentResolver.getBundleContent(activeBundle.version());
        }
        if (content == null) {
            LOG.info("No active Illuminate bundle: processing state stays empty.");
            return;
        }
        activeContent = content;
        // The lookup tables are built from the filtered processing content, so it starts first.
        contentProvider.startUp(activeBundle, content);
        lookupTableServiceProvider.startUp(activeBundle, content);
    }
}
