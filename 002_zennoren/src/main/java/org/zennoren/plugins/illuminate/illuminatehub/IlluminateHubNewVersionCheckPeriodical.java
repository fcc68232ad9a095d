/*
 * Finds the highest hub bundle version that is no prerelease and whose minimum server version is
 * at most the running one. It writes that version to the cluster config as
 * LatestIlluminateHubVersion, which IlluminateHubResource.latestVersion reads. The check runs on
 * the master node only, at once and then every interval seconds; an interval under one second
 * keeps it from starting. Hub or parse errors are logged as a warning and leave the stored value
 * as it was.
 */
package org.zennoren.plugins.illuminate.illuminatehub;

import com.github.joschi.jadconfig.util.Duration;
import com.github.zafarkhaja.semver.Version;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.periodical.Periodical;
import org.zennoren.plugins.illuminate.illuminatehub.model.BundleIndexEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;
import java.util.Comparator;

/** Asks the hub for its newest released bundle this server can run and keeps it in the cluster config; 0s disables it. */
public class IlluminateHubNewVersionCheckPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(IlluminateHubNewVersionCheckPeriodical.class);
    private static final Version CURRENT_VERSION = org.graylog2.plugin.Version.CURRENT_CLASSPATH.getVersion();

    private final IlluminateHubClient hubClient;
    private final ClusterConfigService clusterConfigService;
    private final Duration interval;

    @Inject
    public IlluminateHubNewVersionCheckPeriodical(IlluminateHubClient hubClient,
                                                  ClusterConfigService clusterConfigService,
                                                  @Named("illuminate_hub_new_version_check_interval") Duration interval) {
        this.hubClient = hubClient;
        this.clusterConfigService = clusterConfigService;
        this.interval = interval;
    }

    @Override
    public void doRun() {
        try {
            // Compatibility example: a server at 6.0.0 keeps a bundle needing 5.2.0 and skips one
            // needing 6.1.0.
            final Version latest = hubClient.getIndex().bundles().stream()
                    .filter(entry -> !entry.prerelease() && CURRENT_VERSION.greaterThanOrEqualTo(entry.minimumGraylogVersion()))
                    .map(BundleIndexEntry::version)
                    .max(Comparator.naturalOrder())
                    .orElse(null);
            // With no matching bundle the stored version is null, which the resource treats as no
            // new version.
            clusterConfigService.write(LatestIlluminateHubVersion.builder().latestVersion(latest).build());
        } catch (RuntimeException e) {
            LOG.warn("Could not check the content hub for a new Illuminate version: {}", e.getMessage());
        }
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
        return true;
    }

    @Override
    public boolean startOnThisNode() {
        // toSeconds truncates, so 0s and any value below one second disable the check.
        return interval.toSeconds() > 0;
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
