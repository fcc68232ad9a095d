/*
 * doLaunch authenticates one client from the configured credentials and fetches the feed list for
 * the app ID. It then schedules a reader per feed on a pool sized to the feed count. Each reader
 * instance is created once and run again after every return. doStop ends the pool. Config adds the
 * credential, base URL and app ID fields to the settings inherited from ThrottleableTransport.
 */
package org.zennoren.enterprise.integrations.crowdstrike;

import com.codahale.metrics.MetricSet;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.assistedinject.Assisted;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.zennoren.enterprise.integrations.crowdstrike.external.CrowdStrikeClient;
import org.zennoren.enterprise.integrations.crowdstrike.external.CrowdStrikeClientFactory;
import org.zennoren.enterprise.integrations.crowdstrike.external.FeedResource;
import org.zennoren.enterprise.integrations.crowdstrike.external.ResourceStreamReader;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.configuration.fields.TextField;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.CodecAggregator;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport2;
import org.graylog2.plugin.inputs.transports.Transport;

/**
 * Discovers the app's data feeds and runs one stream reader per feed; a reader whose stream ends
 * is started again after a short pause, resuming at its offset.
 */
public class CrowdStrikeTransport extends ThrottleableTransport2 {
    public static final String CK_CLIENT_ID = "crowdstrike_client_id";
    public static final String CK_CLIENT_SECRET = "crowdstrike_client_secret";
    public static final String CK_BASE_URL = "crowdstrike_base_url";
    public static final String CK_APP_ID = "crowdstrike_app_id";
    /**
     * Counted from the end of one reader run to the start of the next, because readers are
     * scheduled with a fixed delay, not a fixed rate.
     */
    static final long RESTART_DELAY_SECONDS = 5;

    private final Configuration configuration;
    private final LocalMetricRegistry localRegistry;
    private final CrowdStrikeClientFactory clientFactory;
    private final ResourceStreamReader.Factory readerFactory;
    private ScheduledExecutorService executor;

    @Inject
    public CrowdStrikeTransport(@Assisted Configuration configuration, EventBus eventBus, LocalMetricRegistry localRegistry,
                                CrowdStrikeClientFactory clientFactory, ResourceStreamReader.Factory readerFactory) {
        super(eventBus, configuration);
        this.configuration = configuration;
        this.localRegistry = localRegistry;
        this.clientFactory = clientFactory;
        this.readerFactory = readerFactory;
    }

    @Override
    protected void doLaunch(MessageInput input, InputFailureRecorder inputFailureRecorder) throws MisfireException {
        final String appId = configuration.getString(CK_APP_ID);
        final CrowdStrikeClient client = clientFactory.create(configuration.getString(CK_CLIENT_ID),
                configuration.getString(CK_CLIENT_SECRET), configuration.getString(CK_BASE_URL), true, inputFailureRecorder);
        final List<FeedResource> resources = client.fetchFeedResources(appId);
        // A null or empty feed list fails the launch with MisfireException before any thread pool
        // exists.
        if (resources == null || resources.isEmpty()) {
            throw new MisfireException("No CrowdStrike data feed found for app ID " + appId);
        }
        // One core thread per feed, so each reader can block on its stream without holding up the
        // others.
        executor = Executors.newScheduledThreadPool(resources.size(),
                new ThreadFactoryBuilder().setDaemon(true).setNameFormat("crowdstrike-stream-%d").build());
        for (FeedResource resource : resources) {
            // Every reader starts at offset 0 and shares the one client. Because the same instance
            // is reused for each rerun, whatever state it holds carries over between runs.
            final ResourceStreamReader reader = readerFactory.create(input, this, inputFailureRecorder, client, resource, 0L, appId);
            // With an initial delay of 0, the reader starts at once. If a run throws, the executor
            // stops scheduling that reader, as ScheduledExecutorService does for any periodic task
            // that fails.
            executor.scheduleWithFixedDelay(reader, 0, RESTART_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void doStop() {
        // The readers' own shutdown flag is package-private to their package; ending the pool stops
        // the restarts, and a reader blocked in a read ends with its stream.
        if (executor != null) {
            // Reached only when doLaunch got past the feed check; shutdownNow also interrupts the
            // reader threads.
            executor.shutdownNow();
        }
    }

    @Override
    public void setMessageAggregator(CodecAggregator aggregator) {
        // not used
    }

    @Override
    public MetricSet getMetricSet() {
        return localRegistry;
    }

    @FactoryClass
    public interface Factory extends Transport.Factory<CrowdStrikeTransport> {
        @Override
        CrowdStrikeTransport create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // Starting from the parent request keeps the inherited fields alongside the four
            // CrowdStrike fields.
            final ConfigurationRequest request = super.getRequestedConfiguration();
            request.addField(new TextField(CK_CLIENT_ID, "Client ID", "", "CrowdStrike API client ID.", ConfigurationField.Optional.NOT_OPTIONAL));
            request.addField(new TextField(CK_CLIENT_SECRET, "Client Secret", "", "CrowdStrike API client secret.",
                    ConfigurationField.Optional.NOT_OPTIONAL, true, new TextField.Attribute[0]));
            // This is the only field with a non-empty default. The API interface's paths, such as
            // "oauth2/token", are relative, which is why the description asks for a trailing
            // slash.
            request.addField(new TextField(CK_BASE_URL, "Base URL", "https://api.crowdstrike.com/", "CrowdStrike API base URL (ends with /).",
                    ConfigurationField.Optional.NOT_OPTIONAL));
            request.addField(new TextField(CK_APP_ID, "App ID", "", "Identifies this consumer of the event streams.", ConfigurationField.Optional.NOT_OPTIONAL));
            return request;
        }
    }
}
