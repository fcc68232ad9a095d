/*
 * Transport that owns one AzureLogsProcessor per launch and starts or stops it as the node's
 * throttle state changes. doLaunch creates the processor, then starts it, or, if the node is
 * already throttled, leaves it stopped and records that in stoppedDueToThrottling.
 * handleChangedThrottledState reads that flag so that a repeated throttle notice causes no second
 * stop or start. doStop stops whatever processor exists, and the metric set is the injected local
 * registry.
 */
package org.zennoren.enterprise.integrations.azure;

import com.codahale.metrics.MetricSet;
import com.google.common.eventbus.EventBus;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.zennoren.enterprise.integrations.azure.external.AzureLogsProcessor;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.CodecAggregator;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport2;
import org.graylog2.plugin.inputs.transports.Transport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureLogsTransport extends ThrottleableTransport2 {
    private static final Logger LOG = LoggerFactory.getLogger(AzureLogsTransport.class);
    private final LocalMetricRegistry localRegistry;
    private final AzureLogsProcessor.Factory azureLogsProcessorFactory;
    private AzureLogsProcessor azureLogsProcessor;
    /**
     * True while the processor is held stopped because of throttling, and false while it is meant
     * to be running.
     */
    public AtomicBoolean stoppedDueToThrottling;

    @AssistedInject
    public AzureLogsTransport(@Assisted final Configuration configuration,
                              final EventBus eventBus,
                              final LocalMetricRegistry localRegistry,
                              final AzureLogsProcessor.Factory azureLogsProcessorFactory) {
        super(eventBus, configuration);
        this.localRegistry = localRegistry;
        this.azureLogsProcessorFactory = azureLogsProcessorFactory;

        stoppedDueToThrottling = new AtomicBoolean(false);
    }

    @Override
    protected void doLaunch(MessageInput input, InputFailureRecorder inputFailureRecorder) throws MisfireException {
        try {
            // The processor is created before the throttle check, so a later unthrottle notice has
            // one to start. A RuntimeException from creating or starting it is rethrown as a
            // MisfireException.
            azureLogsProcessor = azureLogsProcessorFactory.create(input, inputFailureRecorder);
            if (isThrottled()) {
                LOG.debug("This node is currently throttled. Deferring startup until the throttle state has cleared.");
                stoppedDueToThrottling.set(true);
                return;
            }

            azureLogsProcessor.start();
        } catch (RuntimeException r) {
            throw new MisfireException("Failed to start the AzureLogsProcessor. The input will now terminate", r);
        }
    }

    @Override
    protected void doStop() {
        if (azureLogsProcessor != null)
            azureLogsProcessor.stop();
        else
            LOG.warn("AzureLogsProcessor was not initialized.");
    }

    @Override
    public void handleChangedThrottledState(boolean isThrottled) {
        LOG.debug("Throttle update received: [{}]", isThrottled);
        // Before doLaunch there is nothing to toggle, so the notice is dropped. doLaunch reads the
        // current state through isThrottled() when it runs.
        if (azureLogsProcessor == null) {
            LOG.debug("Attempt to throttle the input before startup will be ignored.");
            return;
        }

        // Trace: launched while throttled sets the flag to true. An unthrottled notice then starts
        // the processor and clears the flag. A throttled notice sets the flag and stops it, and a
        // second throttled notice does nothing.
        if (!isThrottled) {
            if (stoppedDueToThrottling.get()) {
                LOG.info("[unthrottled] Throttle state ended restarting processor...");
                // The flag is cleared only after start() returns. If start throws, the flag stays
                // true and the next unthrottle notice tries again.
                azureLogsProcessor.start();
                stoppedDueToThrottling.set(false);
            } else {
                LOG.debug("The processor is already running. No need to start it again.");
            }
        } else {
            if (!stoppedDueToThrottling.get()) {
                LOG.debug("[throttled] Throttle state has engaged. Stopping processor...");
                // The flag is set before stop(), so it already reads true even if stopping throws.
                stoppedDueToThrottling.set(true);
                azureLogsProcessor.stop();
            } else {
                LOG.debug("The processor was already stopped due to throttling. No need to stop it again.");
            }
        }
    }

    @Override
    public void setMessageAggregator(CodecAggregator codecAggregator) {
        // nothing to do
    }

    @Override
    public MetricSet getMetricSet() {
        return localRegistry;
    }

    @FactoryClass
    public interface Factory extends Transport.Factory<AzureLogsTransport> {
        @Override
        AzureLogsTransport create(Configuration configuration);

        @Override
        Config getConfig();

    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config{
        /**
         * Returns the parent's request unchanged, so this transport adds no fields beyond those of
         * ThrottleableTransport.Config.
         */
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            return super.getRequestedConfiguration();
        }
    }
}
