/*
 * Everything is registered inside configure when Guice builds the plugin's injector. The
 * OkHttpClient default takes effect only when no other module sets a binding for that type. Each
 * transport and codec pair is tied together by one shared string name. Objects that need per-input
 * arguments get assisted-inject factories in place of plain bindings.
 */
package org.zennoren.enterprise.integrations;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.OptionalBinder;

import okhttp3.OkHttpClient;

import org.zennoren.enterprise.integrations.azure.AzureLogsCodec;
import org.zennoren.enterprise.integrations.azure.AzureLogsInput;
import org.zennoren.enterprise.integrations.azure.AzureLogsTransport;
import org.zennoren.enterprise.integrations.azure.external.AzureLogsProcessor;
import org.zennoren.enterprise.integrations.crowdstrike.CrowdStrikeTransport;
import org.zennoren.enterprise.integrations.crowdstrike.external.ResourceStreamReader;
import org.zennoren.enterprise.integrations.notifications.script.ScriptEventNotification;
import org.zennoren.enterprise.integrations.notifications.script.ScriptEventNotificationConfig;
import org.zennoren.enterprise.integrations.notifications.script.ScriptEventNotificationConfigEntity;
import org.zennoren.enterprise.integrations.salesforce.SalesforceCodec;
import org.zennoren.enterprise.integrations.salesforce.SalesforceInput;
import org.zennoren.enterprise.integrations.salesforce.SalesforceTransport;
import org.graylog2.plugin.PluginModule;

/**
 * Registers the integration inputs (Azure Event Hubs, Salesforce) with their transports and
 * codecs, the CrowdStrike stream transport and the script event notification.
 */
public class EnterpriseIntegrationsModule extends PluginModule {
    @Override
    protected void configure() {
        // The vendor API clients share one HTTP client unless the host provides its own.
        OptionalBinder.newOptionalBinder(binder(), OkHttpClient.class).setDefault().toInstance(new OkHttpClient());

        addMessageInput(AzureLogsInput.class);
        addTransport("azure-logs", AzureLogsTransport.class);
        addCodec("azure-logs", AzureLogsCodec.class);
        // Lets callers build an AzureLogsProcessor by passing a MessageInput and a failure
        // recorder, while Guice injects the remaining constructor argument, the ObjectMapper.
        install(new FactoryModuleBuilder().build(AzureLogsProcessor.Factory.class));

        addMessageInput(SalesforceInput.class);
        addTransport("salesforce", SalesforceTransport.class);
        addCodec("salesforce", SalesforceCodec.class);

        // CrowdStrike gets only a transport here; this module adds no input or codec under the
        // "crowdstrike" name.
        addTransport("crowdstrike", CrowdStrikeTransport.class);
        install(new FactoryModuleBuilder().build(ResourceStreamReader.Factory.class));

        addNotificationType(ScriptEventNotificationConfig.TYPE_NAME,
                ScriptEventNotificationConfig.class,
                ScriptEventNotification.class,
                ScriptEventNotification.Factory.class,
                ScriptEventNotificationConfig.TYPE_NAME,
                ScriptEventNotificationConfigEntity.class);
    }
}
