/*
 * Adds a built-in manager role that can administer forwarders, input profiles and forwarder
 * inputs, and can edit the internal forwarder user and manage that user's tokens.
 * permissionForUser scopes the user-level permissions to the injected forwarder_user name, so they
 * reach that one user only. The role receives thirteen of the fourteen forwarder permissions;
 * forwarders:forwardmessages is left out.
 */
package org.zennoren.plugins.forwarder.migrations;

import com.google.common.collect.ImmutableSet;

import java.time.ZonedDateTime;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.forwarder.permissions.ForwarderPermissions;
import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;

public class V20201124140000_AddForwarderManagerRole extends Migration {
    private final MigrationHelpers helpers;
    private final String forwarderUser;

    @Inject
    public V20201124140000_AddForwarderManagerRole(@Named("forwarder_user") String forwarderUser,
                                                   MigrationHelpers helpers) {
        this.forwarderUser = forwarderUser;
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2020-11-24T14:00:00Z");
    }

    /**
     * Appends the user name as an extra permission segment; with forwarderUser "forwarder",
     * "users:edit" becomes "users:edit:forwarder".
     */
    private String permissionForUser(String permission) {
        return permission + ":" + forwarderUser;
    }

    @Override
    public void upgrade() {
        // Seventeen permissions in all: four scoped to the forwarder user, then the create, edit,
        // read and delete permissions for forwarders and input profiles, plus all five forwarder
        // input permissions including changestate.
        helpers.ensureBuiltinRole("Forwarders Manager",
                "Allows managing Forwarders, Input Profiles and create tokens for the Forwarder System User (built-in)",
                ImmutableSet.of(
                        permissionForUser("users:edit"),
                        permissionForUser("users:tokencreate"),
                        permissionForUser("users:tokenlist"),
                        permissionForUser("users:tokenremove"),
                        ForwarderPermissions.FORWARDERS_CREATE,
                        ForwarderPermissions.FORWARDERS_EDIT,
                        ForwarderPermissions.FORWARDERS_READ,
                        ForwarderPermissions.FORWARDERS_DELETE,
                        ForwarderPermissions.INPUT_PROFILES_CREATE,
                        ForwarderPermissions.INPUT_PROFILES_EDIT,
                        ForwarderPermissions.INPUT_PROFILES_READ,
                        ForwarderPermissions.INPUT_PROFILES_DELETE,
                        ForwarderPermissions.FORWARDER_INPUTS_CHANGESTATE,
                        ForwarderPermissions.FORWARDER_INPUTS_CREATE,
                        ForwarderPermissions.FORWARDER_INPUTS_EDIT,
                        ForwarderPermissions.FORWARDER_INPUTS_READ,
                        ForwarderPermissions.FORWARDER_INPUTS_DELETE
                ));
    }
}
