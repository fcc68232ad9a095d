/*
 * Migration that seeds the default asset priorities through the asset package's DBPriorityService.
 * It skips the work when the highest stored priority is above 0, and otherwise saves the four
 * names numbered by their list positions.
 */
package org.zennoren.plugins.migrations;

import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.asset.model.DBPriorityService;
import org.zennoren.plugins.securityapp.common.model.Priority;

/**
 * Creates the default asset priorities (Low 1 to Critical 4) when no asset priority exists yet.
 */
public class V20230512151200_CreateAssetPriorities extends Migration {
    static final List<String> DEFAULT_PRIORITIES = List.of("Low", "Medium", "High", "Critical");

    private final DBPriorityService dbPriorityService;

    @Inject
    public V20230512151200_CreateAssetPriorities(DBPriorityService dbPriorityService) {
        this.dbPriorityService = dbPriorityService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-05-12T15:12:00Z");
    }

    @Override
    public void upgrade() {
        // A highest priority of 0 or below is taken as "no asset priorities stored".
        if (dbPriorityService.getHighestPriority() > 0) {
            return;
        }
        // Index i is stored as priority i + 1, so Low is 1 and Critical is 4.
        for (int i = 0; i < DEFAULT_PRIORITIES.size(); i++) {
            dbPriorityService.save(Priority.builder().priority(i + 1).text(DEFAULT_PRIORITIES.get(i)).build());
        }
    }
}
