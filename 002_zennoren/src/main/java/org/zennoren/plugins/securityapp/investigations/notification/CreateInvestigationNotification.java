/*
 * Runs when an event triggers an investigation notification, handing the whole notification
 * context to InvestigationService.handleAlertNotification(), which returns the investigation the
 * event was handled with. When the config does not ask for a new investigation, the returned
 * investigation's id is written back into the stored notification config through
 * DBNotificationService, so the saved config carries that id afterwards. The Factory interface
 * lets the surrounding notification machinery obtain instances whose constructor dependencies are
 * injected.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import javax.inject.Inject;

import org.zennoren.events.notifications.DBNotificationService;
import org.zennoren.events.notifications.EventNotification;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.events.notifications.EventNotificationException;
import org.zennoren.events.notifications.NotificationDto;
import org.zennoren.plugins.securityapp.investigations.InvestigationService;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateInvestigationNotification implements EventNotification {
    private static final Logger LOG = LoggerFactory.getLogger(CreateInvestigationNotification.class);

    private final InvestigationService investigationService;
    private final DBNotificationService notificationService;

    @Inject
    public CreateInvestigationNotification(InvestigationService investigationService,
                                           DBNotificationService notificationService) {
        this.investigationService = investigationService;
        this.notificationService = notificationService;
    }

    @Override
    public void execute(EventNotificationContext ctx) throws EventNotificationException {
        // The cast assumes the context's config is of this type; any other config type throws
        // ClassCastException.
        CreateInvestigationNotificationConfig config = (CreateInvestigationNotificationConfig) ctx.notificationConfig();

        final Investigation investigation;
        // Any failure from the service is logged and rethrown, so execute() fails and
        // nothing is written back to the stored notification.
        try {
            investigation = investigationService.handleAlertNotification(ctx);
        } catch (final Exception e) {
            // The log line includes the event definition title when one is present, or UNKNOWN
            // otherwise; the rethrown message leaves the title out.
            LOG.error(StringUtils.f("Unable to handle Event [%s] for Event Definition [%s] with Investigation Notification [%s].",
                    ctx.event().id(), ctx.eventDefinition().isPresent() ? ctx.eventDefinition().get().title() : "UNKNOWN", ctx.notificationId()), e);
            throw new EventNotificationException(StringUtils.f("Unable to handle Event [%s] with Investigation Notification [%s].",
                    ctx.event().id(), ctx.notificationId()), e);
        }

        // The write-back is skipped when createNewInvestigation is true, and also for the literal
        // notification id "NotificationTestId", for which no stored notification is looked up.
        if (!config.createNewInvestigation() && !"NotificationTestId".equals(ctx.notificationId())) {
            // Store the investigation id in the saved notification config
            NotificationDto notification = notificationService.get(ctx.notificationId()).orElseThrow();
            // Only investigationId changes; toBuilder() keeps every other config value as it was.
            notification = notification.toBuilder()
                    .config(config.toBuilder()
                            .investigationId(investigation.id())
                            .build())
                    .build();
            notificationService.save(notification);
        }
        LOG.debug(StringUtils.f("Successfully added Event [%s] to Investigation [%s] for Notification [%s].",
                ctx.event().id(), investigation.id(), ctx.notificationId()));
    }

    /**
     * Narrows create() so that the factory returns this notification class.
     */
    public interface Factory extends EventNotification.Factory {
        @Override
        CreateInvestigationNotification create();
    }
}
