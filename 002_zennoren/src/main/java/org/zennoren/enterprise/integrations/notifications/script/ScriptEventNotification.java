/*
 * Runs a configured script when an event notification fires, provided a valid Enterprise license
 * is found. execute reads the script config from the context, fetches the event's message backlog
 * and passes both to ScriptInvoker. Any failure from the invoker is translated into an
 * EventNotificationException. The nested Factory gives the notification framework a create()
 * method for new instances.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.inject.Inject;

import org.zennoren.enterprise.integrations.EnterpriseIntegrationsLicenseChecker;
import org.zennoren.events.notifications.EventNotification;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.events.notifications.EventNotificationException;
import org.zennoren.events.notifications.EventNotificationService;
import org.graylog2.plugin.MessageSummary;
import org.graylog2.plugin.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptEventNotification implements EventNotification {
    public interface Factory extends EventNotification.Factory<ScriptEventNotification> {
        @Override
        ScriptEventNotification create();
    }

    private static final Logger LOG = LoggerFactory.getLogger(ScriptEventNotification.class);
    private static final String LICENSE_CHECK_FAILED_MESSAGE = "Script notification failed because a valid Enterprise license was not found. A valid Enterprise license is required to use this feature.";

    private final EnterpriseIntegrationsLicenseChecker licenseChecker;
    private final EventNotificationService eventNotificationService;
    private final ScriptInvoker scriptInvoker;

    @Inject
    public ScriptEventNotification(EnterpriseIntegrationsLicenseChecker licenseChecker,
                                   EventNotificationService eventNotificationService,
                                   ScriptInvoker scriptInvoker) {
        this.licenseChecker = licenseChecker;
        this.eventNotificationService = eventNotificationService;
        this.scriptInvoker = scriptInvoker;
    }

    @Override
    public void execute(EventNotificationContext ctx) throws EventNotificationException {
        // Without a valid license, the method returns normally, without running the script and
        // without throwing. The failure message is passed to the license checker instead.
        if (!licenseChecker.checkLicenseStatus(LICENSE_CHECK_FAILED_MESSAGE)) {
            return;
        }

        // The cast expects a script notification config; any other config type throws
        // ClassCastException here, outside the try block.
        final ScriptEventNotificationConfig config = (ScriptEventNotificationConfig) ctx.notificationConfig();

        // The backlog is loaded before invocation so that the script can be handed the event's
        // related messages.
        final ImmutableList<MessageSummary> backlog = this.eventNotificationService.getBacklogForEvent(ctx);

        try {
            scriptInvoker.invokeScript(config, ctx, backlog);
        } catch (ConfigurationException configEx) {
            // The message of a configuration error is kept in the text, but the original exception
            // is not attached as a cause.
            throw new EventNotificationException(
                    String.format(Locale.US, "Invalid script notification configuration: %s", configEx.getMessage()));
        } catch (ScriptInvoker.ScriptInvocationException scriptInvocationException) {
            throw new EventNotificationException(String.format(Locale.US, "Script invocation failed: [%s]", scriptInvocationException.getMessage()));
        } catch (Exception e) {
            // Catches anything not matched above and keeps it as the cause. It must stay last,
            // because the more specific catches before it would otherwise be unreachable.
            throw new EventNotificationException("Script invocation failed", e);
        }
    }
}
