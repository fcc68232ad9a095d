/*
 * Migration that seeds the four default investigation statuses, in list order, unless some status
 * is already stored.
 */
package org.zennoren.plugins.migrations;

import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.zennoren.plugins.securityapp.investigations.model.DBStatusService;
import org.zennoren.plugins.securityapp.investigations.model.Status;

/**
 * Creates the default investigation statuses when none exists yet.
 */
public class V20230119151200_CreateInvestigationStatuses extends Migration {
    /**
     * Saved in this order by upgrade().
     */
    static final List<String> DEFAULT_STATUSES = List.of("New", "In Progress", "On Hold", "Closed");

    private final DBStatusService dbStatusService;

    @Inject
    public V20230119151200_CreateInvestigationStatuses(DBStatusService dbStatusService) {
        this.dbStatusService = dbStatusService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2023-01-19T15:12:00Z");
    }

    @Override
    public void upgrade() {
        // Any stored status, even one that is not a default, skips all four defaults.
        if (dbStatusService.streamAll().findAny().isPresent()) {
            return;
        }
        DEFAULT_STATUSES.forEach(status -> dbStatusService.save(Status.builder().status(status).build()));
    }
}
