/*
 * doLaunch creates one client and a single daemon thread that calls poll right away and again
 * after every interval. poll reads each type's start time from lastPoll, fetches logs since then,
 * and stores the new time only when that fetch succeeded, so a failed type restarts from its old
 * start on the next poll. The client's fetch passes its results to the input itself. doStop ends
 * the schedule, and the throttle check skips whole polls without moving any start time.
 */
package org.zennoren.enterprise.integrations.salesforce;

import com.codahale.metrics.MetricSet;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.assistedinject.Assisted;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.zennoren.enterprise.integrations.salesforce.external.SalesforceClient;
import org.zennoren.enterprise.integrations.salesforce.external.SalesforceClientFactory;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.CodecAggregator;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport2;
import org.graylog2.plugin.inputs.transports.Transport;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_CLIENT_ID;
import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_CLIENT_SECRET;
import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_EVENT_TYPES;
import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_INSTANCE_NAME;
import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_POLLING_INTERVAL;
import static org.zennoren.enterprise.integrations.salesforce.SalesforceInput.CK_TOKEN_EXPIRES_IN;

/**
 * Polls each configured event type: log files dated since the previous poll (the first poll looks
 * back one day). Polls are skipped while the node is throttled.
 */
public class SalesforceTransport extends ThrottleableTransport2 {
    private final Configuration configuration;
    private final LocalMetricRegistry localRegistry;
    private final SalesforceClientFactory clientFactory;
    /**
     * Per trimmed event type, the time its last successful poll began; it lives in memory only, so
     * after a restart every type looks back one day again.
     */
    private final Map<String, DateTime> lastPoll = new ConcurrentHashMap<>();
    /**
     * Null until doLaunch runs, which is why doStop checks it.
     */
    private ScheduledExecutorService executor;

    @Inject
    public SalesforceTransport(@Assisted Configuration configuration, EventBus eventBus, LocalMetricRegistry localRegistry,
                               SalesforceClientFactory clientFactory) {
        super(eventBus, configuration);
        this.configuration = configuration;
        this.localRegistry = localRegistry;
        this.clientFactory = clientFactory;
    }

    @Override
    protected void doLaunch(MessageInput input, InputFailureRecorder inputFailureRecorder) throws MisfireException {
        final SalesforceClient client;
        try {
            // Uses the configured ID, secret and instance name, with a token lifetime that falls
            // back to 2 hours.
            client = clientFactory.getClient(configuration.getString(CK_CLIENT_ID), configuration.getString(CK_CLIENT_SECRET),
                    configuration.getString(CK_INSTANCE_NAME), (SalesforceInput) input, true, inputFailureRecorder,
                    configuration.getInt(CK_TOKEN_EXPIRES_IN, 2));
        } catch (MalformedURLException e) {
            // A malformed URL from the instance name makes the launch fail, so no polling starts.
            throw new MisfireException("Invalid Salesforce instance name", e);
        }
        // One thread means polls never overlap, so lastPoll is updated by one poll at a time.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("salesforce-poll-%d").build());
        // Initial delay 0 polls at once; the delay is counted from the end of each poll, so a
        // 5-minute poll with a 60-minute interval starts the next one 65 minutes after the last
        // began.
        executor.scheduleWithFixedDelay(() -> poll(client, inputFailureRecorder), 0,
                configuration.getInt(CK_POLLING_INTERVAL, 60), TimeUnit.MINUTES);
    }

    void poll(SalesforceClient client, InputFailureRecorder inputFailureRecorder) {
        // Skipping leaves lastPoll untouched, so the next poll covers the skipped time as well.
        if (isThrottled()) {
            return;
        }
        // Types are read from the configuration again on every poll; an empty setting gives no
        // types, and the poll fetches nothing.
        for (String type : Arrays.stream(configuration.getString(CK_EVENT_TYPES, "").split(",")).map(String::trim).filter(t -> !t.isEmpty()).toList()) {
            // Taken before the fetch and stored as the next start. Example: a first poll at 10:00
            // fetches from 10:00 the day before, then stores 10:00.
            final DateTime now = DateTime.now(DateTimeZone.UTC);
            try {
                client.fetchContent(lastPoll.getOrDefault(type, now.minusDays(1)), type);
                // Stored only after the fetch returns without an exception.
                lastPoll.put(type, now);
            } catch (RuntimeException e) {
                // RuntimeException is caught per type, so one failing type neither stops the
                // others nor ends the schedule, and its start time stays unchanged.
                inputFailureRecorder.setFailing(getClass(), "Failed to read Salesforce " + type + " event logs", e);
            }
        }
    }

    @Override
    protected void doStop() {
        if (executor != null) {
            // Interrupts a poll in progress and cancels all later runs.
            executor.shutdownNow();
        }
    }

    @Override
    public void setMessageAggregator(CodecAggregator aggregator) {
        // not used
    }

    @Override
    public MetricSet getMetricSet() {
        // Reports the input's local metric registry.
        return localRegistry;
    }

    @FactoryClass
    public interface Factory extends Transport.Factory<SalesforceTransport> {
        @Override
        SalesforceTransport create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config {
    }
}
