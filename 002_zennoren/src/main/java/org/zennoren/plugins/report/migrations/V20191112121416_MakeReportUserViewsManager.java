/*
 * Migration that makes sure the built-in role "Report System (Internal)" is present with five
 * permissions, putting view:read beside the report, stream, dashboard and user-list rights that
 * report generation reads with.
 */
package org.zennoren.plugins.report.migrations;

import com.google.common.collect.ImmutableSet;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.migrations.MigrationHelpers;
import org.graylog2.migrations.Migration;

/**
 * Lets the report system user read views, as reports show the widgets of dashboards that are views.
 */
public class V20191112121416_MakeReportUserViewsManager extends Migration {
    private final MigrationHelpers helpers;

    @Inject
    public V20191112121416_MakeReportUserViewsManager(MigrationHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        // A fixed timestamp, so this migration always takes the same place in the migration order.
        return ZonedDateTime.parse("2019-11-12T12:14:16Z");
    }

    @Override
    public void upgrade() {
        helpers.ensureBuiltinRole("Report System (Internal)",
                "Internal technical role. Grants Report System User necessary access to generate reports (built-in)",
                ImmutableSet.of("report:read", "streams:read", "dashboards:read", "users:list", "view:read"));
    }
}
