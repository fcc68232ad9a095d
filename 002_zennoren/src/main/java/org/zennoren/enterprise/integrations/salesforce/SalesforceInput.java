/*
 * Joins SalesforceTransport, which polls, and SalesforceCodec, which turns each CSV row into a
 * message; both are created from this input's Configuration. Config merges the transport's and
 * codec's configuration requests and adds six settings: instance name, client ID and secret, event
 * types, polling interval and token lifetime. The transport reads all six keys when it launches
 * and on each poll. The Descriptor marks the input as usable in cloud setups but not on
 * forwarders.
 */
package org.zennoren.enterprise.integrations.salesforce;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.configuration.fields.NumberField;
import org.graylog2.plugin.configuration.fields.TextField;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;

/** Input that polls Salesforce Event Monitoring log files; each CSV row becomes a message. */
public class SalesforceInput extends MessageInput {
    /**
     * Display name passed to the Descriptor.
     */
    public static final String NAME = "Salesforce";
    /**
     * SalesforceTransport turns a MalformedURLException from the client factory into a
     * MisfireException that stops the launch.
     */
    public static final String CK_INSTANCE_NAME = "salesforce_instance_name";
    public static final String CK_CLIENT_ID = "salesforce_client_id";
    public static final String CK_CLIENT_SECRET = "salesforce_client_secret";
    /** Comma-separated event types (the API names, e.g. "Login,Logout"). */
    public static final String CK_EVENT_TYPES = "salesforce_event_types";
    /**
     * Read as minutes between the end of one poll and the start of the next.
     */
    public static final String CK_POLLING_INTERVAL = "salesforce_polling_interval";
    /**
     * Read as hours and passed to the client factory; the transport's fallback is 2.
     */
    public static final String CK_TOKEN_EXPIRES_IN = "salesforce_token_expires_in";

    @Inject
    public SalesforceInput(@Assisted Configuration configuration,
                           MetricRegistry metricRegistry,
                           SalesforceTransport.Factory transportFactory,
                           LocalMetricRegistry localRegistry,
                           SalesforceCodec.Factory codecFactory,
                           Config config,
                           Descriptor descriptor,
                           ServerStatus serverStatus) {
        // Transport and codec are created here from the same configuration, one of each per input.
        super(metricRegistry, configuration, transportFactory.create(configuration), localRegistry,
                codecFactory.create(configuration), config, descriptor, serverStatus);
    }

    @FactoryClass
    public interface Factory extends MessageInput.Factory<SalesforceInput> {
        @Override
        SalesforceInput create(Configuration configuration);

        @Override
        Config getConfig();

        @Override
        Descriptor getDescriptor();
    }

    public static class Descriptor extends MessageInput.Descriptor {
        /**
         * The isForwarderCompatible override returns false, so this input is not offered for
         * forwarders.
         */
        public Descriptor() {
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
        public Config(SalesforceTransport.Factory transport, SalesforceCodec.Factory codec) {
            super(transport.getConfig(), codec.getConfig());
        }

        @Override
        public ConfigurationRequest combinedRequestedConfiguration() {
            // The combined base request comes first; the six Salesforce fields are appended to it.
            final ConfigurationRequest request = super.combinedRequestedConfiguration();
            request.addField(new TextField(CK_INSTANCE_NAME, "Instance Name", "", "The <name> of https://<name>.my.salesforce.com.",
                    ConfigurationField.Optional.NOT_OPTIONAL));
            request.addField(new TextField(CK_CLIENT_ID, "Client ID", "", "Consumer key of the connected app.", ConfigurationField.Optional.NOT_OPTIONAL));
            request.addField(new TextField(CK_CLIENT_SECRET, "Client Secret", "", "Consumer secret of the connected app.",
                    ConfigurationField.Optional.NOT_OPTIONAL, true, new TextField.Attribute[0]));
            // The transport splits this value on commas, trims each part and skips empty parts, so
            // " Login, ,Logout " reads as Login and Logout.
            request.addField(new TextField(CK_EVENT_TYPES, "Event Types", "Login", "Comma-separated event log types to read.",
                    ConfigurationField.Optional.NOT_OPTIONAL));
            // Default 60 matches the transport's fallback when the key is missing.
            request.addField(new NumberField(CK_POLLING_INTERVAL, "Polling Interval", 60, "Minutes between polls.",
                    ConfigurationField.Optional.NOT_OPTIONAL));
            // Default 2 matches the fallback the transport passes to the client factory.
            request.addField(new NumberField(CK_TOKEN_EXPIRES_IN, "Access Token Lifetime", 2, "Hours after which the access token is renewed.",
                    ConfigurationField.Optional.NOT_OPTIONAL));
            return request;
        }
    }
}
