/*
 * Message input for Azure Event Hubs that pairs the Azure transport and codec, each created from
 * the same Configuration, and makes running depend on an enterprise license. launch() checks the
 * license before handing control to the base class. It then schedules repeated checks, and a
 * failed check stops this input through the InputRegistry. stop() shuts that schedule down before
 * the base stop runs. Config merges the transport and codec settings with the Event Hub connection
 * fields. Descriptor marks the input as cloud compatible but not forwarder compatible.
 */
package org.zennoren.enterprise.integrations.azure;

import com.codahale.metrics.MetricRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.zennoren.enterprise.integrations.EnterpriseIntegrationsLicenseChecker;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.BooleanField;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.configuration.fields.NumberField;
import org.graylog2.plugin.configuration.fields.TextField;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.shared.inputs.InputRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureLogsInput extends MessageInput {
    private static final Logger LOG = LoggerFactory.getLogger(AzureLogsInput.class);
    public static final String NAME = "Azure Event Hubs";
    public static final String TYPE = "org.zennoren.enterprise.integrations.azure.AzureLogsInput";

    // Configuration keys
    public static final String CK_EVENT_HUB_NAME = "azure_event_hub_name";
    /**
     * Values entered for the fields added in Config are stored in the input's Configuration under
     * these keys.
     */
    public static final String CK_CONNECTION_STRING = "azure_connection_string";
    public static final String CK_CONSUMER_GROUP = "azure_consumer_group";
    public static final String CK_POLLING_INTERVAL = "azure_interval";
    public static final String CK_POLLING_TIME_UNIT = "azure_time_unit";
    public static final String CK_MAXIMUM_BATCH_SIZE = "azure_batch_size";
    public static final String CK_MAXIMUM_WAIT_TIME = "azure_wait_time";
    public static final String CK_ENABLE_PROXY = "enable_proxy";
    public static final String CK_PROXY_OPTIONS = "proxy_options";
    public static final String CK_STORE_FULL_MESSAGE = "store_full_message";

    private final EnterpriseIntegrationsLicenseChecker licenseChecker;
    private final InputRegistry inputRegistry;
    private final NotificationService notificationService;

    @VisibleForTesting
    static final String LICENSE_CHECK_FAILED_MESSAGE = "The Azure Event Hubs input has been stopped, because a valid enterprise license was not found. " +
            "A valid license is required to use this feature.";

    @Inject
    public AzureLogsInput(@Assisted final Configuration configuration,
                          final MetricRegistry metricRegistry,
                          final AzureLogsTransport.Factory transportFactory,
                          final LocalMetricRegistry localRegistry,
                          final AzureLogsCodec.Factory codecFactory,
                          final Config config,
                          final Descriptor descriptor,
                          final ServerStatus serverStatus,
                          final EnterpriseIntegrationsLicenseChecker licenseChecker,
                          final InputRegistry inputRegistry,
                          final NotificationService notificationService) {
        // The transport and the codec are both built from this configuration, so they see the same
        // settings as the input itself.
        super(
                metricRegistry,
                configuration,
                transportFactory.create(configuration),
                localRegistry,
                codecFactory.create(configuration),
                config,
                descriptor,
                serverStatus);
        this.licenseChecker = licenseChecker;
        this.inputRegistry = inputRegistry;
        this.notificationService = notificationService;
    }

    @Override
    public void launch(InputBuffer buffer) throws MisfireException {
        // On a failed check the exception is thrown before super.launch, so the transport never
        // starts and no recurring check is scheduled.
        if (!licenseChecker.checkLicenseStatus(LICENSE_CHECK_FAILED_MESSAGE)) {
            throw new MisfireException(LICENSE_CHECK_FAILED_MESSAGE);
        } else {
            LOG.debug("A valid Enterprise License was found.");
            // The callback runs later from the checker's schedule. Rather than acting on this
            // object directly, it asks the InputRegistry to stop this input.
            licenseChecker.scheduleLicenseCheck(LICENSE_CHECK_FAILED_MESSAGE, () -> inputRegistry.stop(this));
            super.launch(buffer);
        }
    }

    @Override
    public void stop() {
        // Shuts down the recurring check started in launch() before the base class stops the
        // transport.
        licenseChecker.shutdownLicenseCheckScheduler();
        super.stop();
    }

    @FactoryClass
    public interface Factory extends MessageInput.Factory<AzureLogsInput> {
        @Override
        AzureLogsInput create(Configuration configuration);

        @Override
        Config getConfig();

        @Override
        Descriptor getDescriptor();
    }

    public static class Descriptor extends MessageInput.Descriptor {
        public Descriptor() {
            // Registers the descriptor under the display name NAME.
            super(NAME, false, "");
        }

        @Override
        public boolean isCloudCompatible() {
            return true;
        }

        @Override
        public boolean isForwarderCompatible() {
            return false;
        }
    }

    @ConfigClass
    public static class Config extends MessageInput.Config {
        @Inject
        public Config(AzureLogsTransport.Factory transport, AzureLogsCodec.Factory codec) {
            super(transport.getConfig(), codec.getConfig());
        }

        @Override
        public ConfigurationRequest combinedRequestedConfiguration() {
            // Begins with the fields that the transport and codec request, then appends the Event
            // Hub fields below.
            final ConfigurationRequest request = super.combinedRequestedConfiguration();

            request.addField(new TextField(
                    CK_EVENT_HUB_NAME,
                    "Azure Event Hub Name",
                    "",
                    "The Event Hub Name of your Tenant to which the content belongs.",
                    ConfigurationField.Optional.NOT_OPTIONAL)
            );

            request.addField(new TextField(
                    CK_CONNECTION_STRING,
                    "Connection String",
                    "",
                    "Connection String to communicate with Event Hub.",
                    ConfigurationField.Optional.NOT_OPTIONAL,
                    true,
                    new TextField.Attribute[0])
            );

            // The consumer group, like the hub name and the connection string, is required and has
            // an empty default.
            request.addField(new TextField(
                    CK_CONSUMER_GROUP,
                    "Consumer Group",
                    "",
                    "A Consumer Group in the Event Hub.",
                    ConfigurationField.Optional.NOT_OPTIONAL)
            );

            // Defaults to 100 messages per receive and must be given.
            request.addField(new NumberField(
                    CK_MAXIMUM_BATCH_SIZE,
                    "Maximum Batch Size",
                    100,
                    "The maximum message count received from Event Hub at once.",
                    ConfigurationField.Optional.NOT_OPTIONAL)
            );

            // Defaults to 3 and, unlike the batch size, may be left empty.
            request.addField(new NumberField(
                    CK_MAXIMUM_WAIT_TIME,
                    "Maximum Wait Time",
                    3,
                    "The maximum amount of time to wait for the Maximum Batch Size to be reached. " +
                            "The smallest allowable wait time is 1 minute",
                    ConfigurationField.Optional.OPTIONAL)
            );

            // Proxy use is a separate switch defaulting to false. The URI in the next field is
            // optional and empty by default.
            request.addField(new BooleanField(
                    CK_ENABLE_PROXY,
                    "Enable Proxy",
                    false,
                    "Use a proxy when connecting to Azure Event Hubs?")
            );

            request.addField(new TextField(
                    CK_PROXY_OPTIONS,
                    "Proxy URI",
                    "",
                    "The HTTPS forward proxy URI. If specified, the connection to Azure will be made over port 443 (HTTPS) using the AMQP over WebSockets protocols.",
                    ConfigurationField.Optional.OPTIONAL)
            );

            return request;
        }
    }
}
