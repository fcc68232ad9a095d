/*
 * Migration that seeds the default investigation priorities. It skips the work when the service
 * reports a highest priority above 0, and otherwise saves the four names with numbers taken from
 * their list positions.
 */
package org.zennoren.plugins.migrations;

import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.investigations.model.DBPriorityService;

/**
 * Creates the default investigation priorities (Low 1 to Critical 4) when none exists yet.
 */
public class V20230124151200_CreateInvestigationPriorities extends Migration {
    static final List<String> DEFAULT_PRIORITIES = List.of("Low", "Medium", "High", "Critical");

    private final DBPriorityService dbPriorityService;

    @Inject
    public V20230124151200_CreateInvestigationPriorities(DBPriorityService dbPriorityService) {
        this.dbPriorityService = dbPriorityService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-01-24T15:12:00Z");
    }

    @Override
    public void upgrade() {
        // A highest priority of 0 or below is taken as "no priorities stored".
        if (dbPriorityService.getHighestPriority() > 0) {
            return;
        }
        // Index i is stored as priority i + 1: Low 1, Medium 2, High 3, Critical 4.
        for (int i = 0; i < DEFAULT_PRIORITIES.size(); i++) {
            dbPriorityService.save(Priority.builder().priority(i + 1).text(DEFAULT_PRIORITIES.get(i)).build());
        }
    }
}
