package org.zennoren.plugins.report.migrations.V20191202114208_MigrateReportsToViews;

import java.time.ZonedDateTime;

import org.graylog2.migrations.Migration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports once named widgets of legacy dashboards; this host has no legacy dashboards, so there is
 * nothing to move to views.
 */
public class V20191202114208_MigrateReportsToViews extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V20191202114208_MigrateReportsToViews.class);

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2019-12-02T11:42:08Z");
    }

    @Override
    public void upgrade() {
        LOG.debug("No legacy dashboards: no report widgets to move to views.");
    }
}
