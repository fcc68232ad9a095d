/*
 * Builds the event definition that schedules and runs a parsed Sigma rule, either as a new
 * definition or by updating an existing one. Both paths take the id, title, description and
 * priority from the rule. Both put a SigmaEventProcessorConfig holding the rule id, streams and
 * schedule into the definition, and turn each notification id into a notification handler config.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.events.notifications.EventNotificationHandler;
import org.zennoren.events.notifications.EventNotificationSettings;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorConfig;

public class SigmaEventDefinitionDtoFactory {
    public static final String DEFAULT_DESCRIPTION = "Event definition for a Sigma rule.";
    public static final int DEFAULT_PRIORITY = 2;

    /**
     * Builds a new definition with alerting off, an empty key spec and a zero grace period and
     * backlog. It adds one notification config per id in the set, in the set's iteration order; an
     * empty set gives a definition with no notifications.
     */
    public static EventDefinitionDto create(SigmaRuleDto ruleDto, Set<String> notifications) {
        return EventDefinitionDto.builder()
                .id(ruleDto.eventDefinitionId())
                .title(ruleDto.parsedRule().title())
                .description(resolveDescription(ruleDto))
                .config(SigmaEventProcessorConfig.builder()
                        .sigmaRuleId(ruleDto.id())
                        .streams(ruleDto.streams())
                        .executeEveryMs(ruleDto.executeEveryMs())
                        .searchWithinMs(ruleDto.searchWithinMs())
                        .build()
                )
                .alert(false)
                .priority(resolvePriority(ruleDto.parsedRule().level()))
                .keySpec(ImmutableList.of())
                .notificationSettings(EventNotificationSettings.builder()
                        .gracePeriodMs(0)
                        .backlogSize(0)
                        .build()
                )
                .notifications(ImmutableList.copyOf(notifications.stream()
                        .map(n -> EventNotificationHandler.Config.builder().notificationId(n).build()).toList()))
                .build();
    }

    /**
     * Starts from the existing definition's builder, so fields not set here, such as alert, key
     * spec and notification settings, keep their stored values. Example: existing notifications
     * [a, b] and rule set {b, c} give [b, c] when retainExistingNotifications is false, and [a, b,
     * c] when it is true.
     */
    public static EventDefinitionDto createFromExisting(SigmaRuleDto ruleDto, EventDefinitionDto eventDefinitionDto, Set<String> notifications, boolean retainExistingNotifications) {
        // Existing notifications are kept if retainExistingNotifications is set or if they are in the rule's list;
        // notifications of the rule that are not yet on the event definition are added.
        var notificationList = eventDefinitionDto.notifications().stream()
                .filter(n -> retainExistingNotifications || notifications.contains(n.notificationId()))
                .collect(Collectors.toCollection(ArrayList::new));
        // toList() finishes building the new entries before addAll changes the list, so the
        // duplicate check only sees the kept existing entries. A rule id that is already present
        // is not added a second time.
        notificationList.addAll(notifications.stream()
                .filter(rn -> notificationList.stream()
                        .filter(en -> en.notificationId().equals(rn)).findFirst()
                        .isEmpty())
                .map(n -> EventNotificationHandler.Config.builder().notificationId(n).build()).toList());

        return eventDefinitionDto.toBuilder()
                .id(ruleDto.eventDefinitionId())
                .title(ruleDto.parsedRule().title())
                .description(resolveDescription(ruleDto))
                .config(SigmaEventProcessorConfig.builder()
                        .sigmaRuleId(ruleDto.id())
                        .streams(ruleDto.streams())
                        .executeEveryMs(ruleDto.executeEveryMs())
                        .searchWithinMs(ruleDto.searchWithinMs())
                        .build()
                )
                .priority(resolvePriority(ruleDto.parsedRule().level()))
                .notifications(ImmutableList.copyOf(notificationList))
                .build();
    }

    /**
     * A null level gives the default priority 2. INFORMATIONAL and LOW give 1, MEDIUM gives 2, and
     * HIGH and CRITICAL give 3. UNKNOWN falls to the default branch and also gives 2.
     */
    static int resolvePriority(SigmaRule.Level level) {
        if (level == null) return DEFAULT_PRIORITY;
        return switch (level) {
            case INFORMATIONAL, LOW -> 1;
            case MEDIUM -> DEFAULT_PRIORITY;
            case HIGH, CRITICAL -> 3;
            default -> DEFAULT_PRIORITY;
        };
    }

    private static String resolveDescription(SigmaRuleDto ruleDto) {
        // A rule without a description gets DEFAULT_DESCRIPTION. Because the fallback is a
        // non-null constant, firstNonNull always has a value to return.
        return MoreObjects.firstNonNull(ruleDto.parsedRule().description(), DEFAULT_DESCRIPTION);
    }
}
