/*
 * Owns the single lookup table service used during processing, keeping it in an atomic reference
 * that get reads. startUp creates a fresh service, stores it, and waits up to the timeout for it
 * to run. shutDown stops it and clears the reference. The bundle arguments passed to startUp are
 * not used.
 */
package org.zennoren.plugins.illuminate.processing.state;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.processing.IlluminateLookupTableServiceFactory;
import org.graylog2.lookup.LookupTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LookupTableServiceProvider implements ProcessingConfigurationProvider<LookupTableService> {
    private static final Logger LOG = LoggerFactory.getLogger(LookupTableService.class);
    /**
     * Used as the bound for both the start wait and the stop wait: 60000 ms, which is 60 seconds.
     */
    public static final int START_STOP_TIMEOUT_MS = 60000;

    private final IlluminateLookupTableServiceFactory lookupTableServiceFactory;

    private final AtomicReference<LookupTableService> latestState;

    @Inject
    public LookupTableServiceProvider(IlluminateLookupTableServiceFactory lookupTableServiceFactory) {
        this.lookupTableServiceFactory = lookupTableServiceFactory;

        this.latestState = new AtomicReference<>();
    }

    @Override
    public LookupTableService get() {
        return getAndValidate(latestState);
    }

    @Override
    public void startUp(final BundleRecord activeBundle, final BundleContent activeBundleContent) {
        // The new service is stored before it starts. If the start wait times out, only an error
        // is logged, and the reference keeps the service that has not reached running.
        latestState.set(this.lookupTableServiceFactory.create());

        try {
            latestState.get().startAsync().awaitRunning(START_STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            LOG.debug("Started LookupTableServiceProvider successfully.");
        } catch (TimeoutException e) {
            LOG.error("The lookup table service did not start within [{}] ms.", START_STOP_TIMEOUT_MS);
        }
    }

    @Override
    public void shutDown() {
        final LookupTableService lookupTableService = this.latestState.get();

        // The reference is null when startUp never ran or when an earlier shutDown already cleared
        // it.
        if (lookupTableService != null) {
            try {
                lookupTableService.stopAsync().awaitTerminated(START_STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // The reference is cleared only after the service has terminated. If stopping
                // times out, the service stays referenced, so a later shutDown will attempt to
                // stop it again.
                latestState.set(null);
                LOG.debug("Shut down the LookupTableServiceProvider successfully.");
            } catch (TimeoutException e) {
                LOG.error("The lookup table service failed to stop within [{}] ms.", START_STOP_TIMEOUT_MS);
            }
        }
    }
}
