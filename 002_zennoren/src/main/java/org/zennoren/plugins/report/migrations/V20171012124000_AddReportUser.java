/*
 * Prepares reporting access during upgrade. First it ensures a "Report Manager" role with every
 * report REST permission plus user listing and dashboard read. Next it ensures an internal system
 * role with a fixed read-only permission set. Finally it ensures the configured report user,
 * holding that internal role and the reader role; this step needs the role id returned by the
 * previous call, so the order matters.
 */
package org.zennoren.plugins.report.migrations;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.time.ZonedDateTime;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.ReportRestPermissions;
import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;
import org.graylog2.users.RoleService;

/**
 * Creates default reports user and related default roles.
 */
public class V20171012124000_AddReportUser extends Migration {
    private final RoleService roleService;
    private final ReportRestPermissions reportRestPermissions;
    private final String reportUser;
    private final MigrationHelpers helpers;

    @Inject
    public V20171012124000_AddReportUser(ReportPluginConfiguration pluginConfiguration,
                                         RoleService roleService,
                                         ReportRestPermissions reportRestPermissions,
                                         MigrationHelpers helpers) {
        this.roleService = roleService;
        this.reportRestPermissions = reportRestPermissions;
        // Only the user name is taken from the plugin configuration, and it is read once, at
        // construction.
        this.reportUser = pluginConfiguration.getUser();
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        // A constant timestamp parsed from an ISO-8601 UTC string; it never depends on when the
        // migration runs.
        return ZonedDateTime.parse("2017-10-12T12:40:00Z");
    }


    @Override
    public void upgrade() {
        // Add default "Report Manager" role to allow managing reports.
        final Set<String> managerPermissions = reportRestPermissions.allPermissions();
        // Adding to the returned set requires it to be mutable; an immutable set from
        // allPermissions would make this throw UnsupportedOperationException.
        managerPermissions.add("users:list");
        managerPermissions.add("dashboards:read");
        helpers.ensureBuiltinRole("Report Manager",
                "Grants full control over report configurations and read access to dashboards and users (built-in)",
                managerPermissions);

        // Define 'internal user' role
        final String roleId = helpers.ensureBuiltinRole("Report System (Internal)",
                "Internal technical role. Grants Report System User necessary access to generate reports (built-in)",
                ImmutableSet.of("report:read", "streams:read", "dashboards:read", "users:list"));

        // A random UUID string is passed as the password, so the value is not kept anywhere in
        // this code after the call.
        helpers.ensureUser(reportUser, UUID.randomUUID().toString(),
                "Report", "System User (built-in)",
                "report@system.example", Sets.newHashSet(roleId, roleService.getReaderRoleObjectId()));
    }
}
