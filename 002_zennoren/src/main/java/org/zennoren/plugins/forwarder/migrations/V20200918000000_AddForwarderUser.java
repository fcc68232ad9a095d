/*
 * Creates a built-in role that holds every forwarder permission and an internal user whose name
 * comes from the injected forwarder_user value. The user gets both the new role and the reader
 * role. The constructor only stores its three injected collaborators; upgrade does all the work
 * through the migration helpers, and createdAt reports a fixed timestamp.
 */
package org.zennoren.plugins.forwarder.migrations;

import com.google.common.collect.Sets;

import java.time.ZonedDateTime;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.forwarder.permissions.ForwarderPermissions;
import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;
import org.graylog2.users.RoleService;

public class V20200918000000_AddForwarderUser extends Migration {

    private final RoleService roleService;
    private final String forwarderUser;
    private final MigrationHelpers helpers;

    @Inject
    public V20200918000000_AddForwarderUser(@Named("forwarder_user") String forwarderUser, RoleService roleService, MigrationHelpers helpers) {
        this.roleService = roleService;
        this.forwarderUser = forwarderUser;
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2020-09-18T00:00:00Z");
    }

    @Override
    public void upgrade() {
        // The role id returned here is put into the new user's role set below, so the role has to
        // be ensured before the user.
        final String roleId = helpers.ensureBuiltinRole("Forwarder System (Internal)",
                "Internal technical role. Grants access to register and pull configurations for forwarders (built-in)",
                ForwarderPermissions.ALL);

        // The second argument is a fresh random UUID string on each run.
        helpers.ensureUser(forwarderUser, UUID.randomUUID().toString(), "Forwarder", "System User (built-in)", "forwarder@system.example",
                Sets.newHashSet(roleId, roleService.getReaderRoleObjectId()), true);
    }
}
