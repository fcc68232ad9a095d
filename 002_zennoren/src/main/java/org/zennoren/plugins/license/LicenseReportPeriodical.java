/*
 * Sends a periodic license report to a remote license server and records how each attempt ended.
 * On each run, doRun reads the cluster id and the report license and builds a 30-day daily traffic
 * histogram. It checks that histogram against earlier data, then posts a JSON report that carries
 * a fresh random nonce. A reply counts as successful only if it is a signed JWS whose id claim
 * equals that nonce. The signed traffic claim from that reply is stored as a TrafficReport. After
 * a restart, isTrafficUntampered reads that stored report on its first call, and previousTraffic
 * carries the baseline for the rest of the process lifetime.
 */
package org.zennoren.plugins.license;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.JwtParser;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Hex;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseObjectMapper;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.mongo.LicenseReportStatus;
import org.zennoren.plugins.license.report.LicenseReportV1;
import org.zennoren.plugins.license.report.TrafficHistogram;
import org.zennoren.plugins.license.report.TrafficReport;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.system.traffic.TrafficCounterService;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs on the master node only, and repeatedly: runsForever is false, so it is rescheduled every
 * getPeriodSeconds after getInitialDelaySeconds.
 */
public class LicenseReportPeriodical extends Periodical {
    public static final MediaType JSON = MediaType.parse("application/json");
    private static final Logger LOG = LoggerFactory.getLogger(LicenseReportPeriodical.class);
    private final TrafficCounterService trafficCounterService;
    private final SecureRandom rng;
    private final ClusterConfigService clusterConfigService;
    private final LicenseManager licenseManager;
    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final JwtParser jwtParser;
    private final URL reporterUrl;
    private final Duration initialDelay;
    private final Period reportPeriod;
    /**
     * Baseline histogram, captured on the first isTrafficUntampered call after initialize and
     * compared against by every later call; null means no baseline yet.
     */
    private TrafficHistogram previousTraffic;

    @Inject
    public LicenseReportPeriodical(TrafficCounterService trafficCounterService,
                                   SecureRandom rng,
                                   ClusterConfigService clusterConfigService,
                                   LicenseManager licenseManager,
                                   OkHttpClient httpClient,
                                   JwtParser jwtParser,
                                   @Named("license_reporter_url") URL reporterUrl,
                                   @Named("license_reporter_delay") Duration initialDelay,
                                   @Named("license_reporter_interval") Period reportPeriod)
    {
        this.trafficCounterService = trafficCounterService;
        this.rng = rng;
        this.clusterConfigService = clusterConfigService;
        this.licenseManager = licenseManager;
        // Derives a client from the injected one that follows redirects, including those between
        // HTTP and HTTPS, when posting to reporterUrl.
        this.httpClient = httpClient.newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
        this.objectMapper = LicenseObjectMapper.get();
        this.jwtParser = jwtParser;
        this.reporterUrl = reporterUrl;
        this.initialDelay = initialDelay;
        this.reportPeriod = reportPeriod;
    }

    @Override
    public void initialize() {
        // Clears the baseline, so the next check falls back to the signed TrafficReport stored in
        // cluster config.
        previousTraffic = null;
    }

    @Override
    public void doRun(){
        // A missing ClusterId yields the default with an empty id, which is caught by the check
        // below.
        final ClusterId clusterId = this.clusterConfigService.getOrDefault(ClusterId.class, ClusterId.create(""));
        if (clusterId.clusterId().equals("")) {
            LOG.error("Cannot check license server with an empty cluster id. Aborting.");
            return;
        }
        final Optional<LicenseStatus> licenseStatusOptional = licenseManager.findReportLicenseStatus();
        if (!licenseStatusOptional.isPresent()) {
            LOG.debug("No license present, cannot contact license server.");
            return;
        }
        final LicenseStatus licenseStatus = licenseStatusOptional.get();
        final License license = licenseStatus.license();

        // Fetches the last 30 days with DAILY buckets and copies them into the plugin's own
        // TrafficHistogram type, so they can be serialized in the report and compared with stored
        // histograms.
        final TrafficCounterService.TrafficHistogram dailyTraffic = trafficCounterService.clusterTrafficOfLastDays(Duration.standardDays(30), TrafficCounterService.Interval.DAILY);
        final TrafficHistogram traffic = TrafficHistogram.create(dailyTraffic.from(), dailyTraffic.to(), dailyTraffic.input(), dailyTraffic.output(), dailyTraffic.decoded());

        // Runs before the remote-check test below, so the baseline in previousTraffic is set even
        // for licenses that never contact the server.
        boolean trafficIrregular = !isTrafficUntampered(traffic);

        if (!license.enterprise().requireRemoteCheck()) {
            LOG.debug("License does not require remote check");
            return;
        }
        // 64 hex characters from 32 random bytes; the server must echo it as the JWS id for its
        // reply to be accepted.
        final String nonce = nonce();

        final LicenseReportV1 report = LicenseReportV1.builder()
                .nonce(nonce)
                .clusterId(clusterId.clusterId())
                .licenseId(license.id())
                .expired(licenseStatus.expired())
                .violation(licenseStatus.violated())
                .trafficTampered(trafficIrregular)
                .traffic(traffic)
                .build();

        byte[] content;

        try {
            content = objectMapper.writeValueAsBytes(report);
        } catch (JsonProcessingException e) {
            LOG.error("Unable to serialize license check request", e);
            return;
        }

        final Request licenseCheckRequest = new Request.Builder()
                .url(reporterUrl)
                .post(RequestBody.create(JSON, content))
                .build();

        try (final Response response = httpClient.newCall(licenseCheckRequest).execute()) {
            if (!response.isSuccessful()) {
                LOG.warn("License server returned {} {}", response.code(), response.message());
                // A non-2xx status, a missing body, a bad signature, a nonce mismatch and an IO
                // error all count as a failed report, which increases the failure counter.
                updateLicenseReport(true, trafficIrregular);
            } else {
                final ResponseBody body = response.body();
                if (body == null) {
                    LOG.warn("License server returned invalid response.");
                    updateLicenseReport(true, trafficIrregular);
                    return;
                }

                try {
                    // The JwtParser verifies the signature; an invalid or unsigned token raises
                    // JwtException and is handled below.
                    final Jws<Claims> jws = jwtParser.parseClaimsJws(body.string());
                    final Claims claims = jws.getBody();
                    if (claims.getId().equals(nonce)) {
                        // Success resets the report status. The signed traffic claim is stored
                        // as-is, so the next first-run check can verify it with the same parser.
                        updateLicenseReport(false, trafficIrregular);
                        final String serializedTraffic = claims.get("traffic", String.class);
                        clusterConfigService.write(TrafficReport.create(serializedTraffic));
                        return;
                    } else {
                        LOG.warn("License server response is invalid.");
                        updateLicenseReport(true, trafficIrregular);
                    }
                } catch (JwtException e) {
                    LOG.warn("License server response is invalid.");
                    updateLicenseReport(true, trafficIrregular);
                    return;
                }

            }
        } catch (IOException e) {
            LOG.warn("Unable to connect to license server: {}", ExceptionUtils.getRootCauseMessage(e));
            updateLicenseReport(true, trafficIrregular);
        }

    }

    @VisibleForTesting
    boolean isTrafficUntampered(TrafficHistogram dailyTraffic) {
        // First call since initialize: stores the current histogram as the baseline, then compares
        // it with the last server-signed TrafficReport.
        if (previousTraffic == null) {
            previousTraffic = dailyTraffic;
            // check previous report because this can also be the very first start of Graylog -> no tampering
            if (dailyTraffic.output().isEmpty()) {
                return true;
            }

            try {
                final TrafficReport trafficReport = clusterConfigService.get(TrafficReport.class);
                // No stored report means there is nothing to compare against, so the traffic is
                // accepted.
                if (trafficReport == null) {
                    return true;
                }
                // The stored value is a signed plaintext JWS whose body is the JSON histogram; any
                // parse, signature or read error is caught below and returns false.
                final Jws<String> signedReport = jwtParser.parsePlaintextJws(trafficReport.traffic());

                final TrafficHistogram previousHistogram = objectMapper.readValue(signedReport.getBody(), TrafficHistogram.class);

                final MapDifference<DateTime, Long> trafficDiff = Maps.difference(dailyTraffic.output(), previousHistogram.output());

                // No shared day buckets at all (neither equal nor differing) means the two
                // histograms cover disjoint days, which is accepted here on the first run.
                if (trafficDiff.entriesDiffering().isEmpty() && trafficDiff.entriesInCommon().isEmpty()) {
                    return true;
                }

                if (!hasIrregularTrafficBuckets(trafficDiff.entriesDiffering())) {
                    return true;
                }

            } catch (RuntimeException | IOException e) {
                return false;
            }

            // Reached only when some bucket has shrunk compared with the signed report.
            return false;
        } else {
            // On later calls, empty output on both sides, or no overlapping days, is treated as
            // irregular, unlike the first-run branch.
            if (previousTraffic.output().isEmpty() && dailyTraffic.output().isEmpty()) {
                return false;
            }

            final MapDifference<DateTime, Long> trafficDiff = Maps.difference(dailyTraffic.output(), previousTraffic.output());

            if (trafficDiff.entriesDiffering().isEmpty() && trafficDiff.entriesInCommon().isEmpty()) {
                return false;
            } else if (hasIrregularTrafficBuckets(trafficDiff.entriesDiffering())) {
                return false;
            }
        }

        return true;
    }

    private boolean hasIrregularTrafficBuckets(Map<DateTime, MapDifference.ValueDifference<Long>> differingTraffic) {
        // Compares each shared day's earlier value (rightValue) with its current value
        // (leftValue); equal or grown counts are fine.
        return differingTraffic.entrySet().stream()
                .anyMatch(entry -> entry.getValue().rightValue() > entry.getValue().leftValue());
    }

    private String nonce() {
        final byte[] bytes = new byte[32];
        rng.nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

    private void updateLicenseReport(boolean failed, boolean trafficIrregular) {
        final LicenseReportStatus reportStatus = clusterConfigService.getOrDefault(LicenseReportStatus.class, LicenseReportStatus.initial());
        // A failure increments the failure count on the stored status, starting from initial() if
        // none exists. A success writes a fresh status that carries only the traffic flag, which
        // drops any earlier failures.
        clusterConfigService.write(failed ? reportStatus.increaseFailures(trafficIrregular) : LicenseReportStatus.builder().trafficIrregular(trafficIrregular).build());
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
        return true;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    @Override
    public int getInitialDelaySeconds() {
        // Clamps the delay to the int range instead of overflowing.
        return Ints.saturatedCast(initialDelay.getStandardSeconds());
    }

    @Override
    public int getPeriodSeconds() {
        // Joda's toStandardSeconds rejects periods that contain months or years, so the interval
        // must be expressed in weeks or smaller units.
        return reportPeriod.toStandardSeconds().getSeconds();
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

}
