package org.zennoren.enterprise.integrations;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.LicenseManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the licence manager for a valid enterprise licence. One instance per user (input or
 * notification): the periodic re-check it schedules belongs to that user alone.
 */
public class EnterpriseIntegrationsLicenseChecker {
    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseIntegrationsLicenseChecker.class);
    static final long CHECK_INTERVAL_MINUTES = 5;

    private final LicenseManager licenseManager;
    private ScheduledExecutorService scheduler;

    @Inject
    public EnterpriseIntegrationsLicenseChecker(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /** True with a valid enterprise licence; otherwise logs the given message and returns false. */
    public boolean checkLicenseStatus(String failureMessage) {
        if (licenseManager.hasValidLicense(URI.create(LicenseManager.ENTERPRISE))) {
            return true;
        }
        LOG.error(failureMessage);
        return false;
    }

    /** Re-checks every few minutes; the first failed check runs onInvalid and ends the re-checks. */
    public synchronized void scheduleLicenseCheck(String failureMessage, Runnable onInvalid) {
        shutdownLicenseCheckScheduler();
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setDaemon(true).setNameFormat("enterprise-integrations-license-check-%d").build());
        scheduler = executor;
        executor.scheduleAtFixedRate(() -> {
            if (!checkLicenseStatus(failureMessage)) {
                executor.shutdown();
                onInvalid.run();
            }
        }, CHECK_INTERVAL_MINUTES, CHECK_INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void shutdownLicenseCheckScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
