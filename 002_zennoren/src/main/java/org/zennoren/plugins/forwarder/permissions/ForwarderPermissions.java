/*
 * Declares the forwarder permission strings in "resource:action" form and exposes them in two
 * ways: ALL as plain strings, which the migrations use to build roles, and permissions() as
 * Permission objects returned through the PluginPermissions interface. Both sets list the same
 * fourteen names, so a new constant has to be added to both lists to be both grantable by role and
 * known as a Permission.
 */
package org.zennoren.plugins.forwarder.permissions;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class ForwarderPermissions implements PluginPermissions {
    public static final String FORWARDERS_CREATE = "forwarders:create";
    public static final String FORWARDERS_EDIT = "forwarders:edit";
    public static final String FORWARDERS_READ = "forwarders:read";
    public static final String FORWARDERS_DELETE = "forwarders:delete";
    public static final String INPUT_PROFILES_CREATE = "inputprofiles:create";
    public static final String INPUT_PROFILES_EDIT = "inputprofiles:edit";
    public static final String INPUT_PROFILES_READ = "inputprofiles:read";
    public static final String INPUT_PROFILES_DELETE = "inputprofiles:delete";
    public static final String FORWARDER_INPUTS_CHANGESTATE = "forwarderinputs:changestate";
    public static final String FORWARDER_INPUTS_CREATE = "forwarderinputs:create";
    public static final String FORWARDER_INPUTS_EDIT = "forwarderinputs:edit";
    public static final String FORWARDER_INPUTS_READ = "forwarderinputs:read";
    public static final String FORWARDER_INPUTS_DELETE = "forwarderinputs:delete";
    /**
     * The only permission in ALL that the Forwarders Manager role does not receive; the internal
     * forwarder role holds it because that role is built from ALL.
     */
    public static final String FORWARDER_FORWARD_MESSAGES = "forwarders:forwardmessages";

    public final static Set<String> ALL = ImmutableSet.of(
            FORWARDERS_CREATE,
            FORWARDERS_EDIT,
            FORWARDERS_READ,
            FORWARDERS_DELETE,
            INPUT_PROFILES_CREATE,
            INPUT_PROFILES_EDIT,
            INPUT_PROFILES_READ,
            INPUT_PROFILES_DELETE,
            FORWARDER_INPUTS_CHANGESTATE,
            FORWARDER_INPUTS_CREATE,
            FORWARDER_INPUTS_EDIT,
            FORWARDER_INPUTS_READ,
            FORWARDER_INPUTS_DELETE,
            FORWARDER_FORWARD_MESSAGES
    );

    /**
     * Every entry carries an empty description; the set is built once per instance and
     * permissions() returns it as is.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(FORWARDERS_CREATE, ""),
            Permission.create(FORWARDERS_EDIT, ""),
            Permission.create(FORWARDERS_READ, ""),
            Permission.create(FORWARDERS_DELETE, ""),
            Permission.create(INPUT_PROFILES_CREATE, ""),
            Permission.create(INPUT_PROFILES_EDIT, ""),
            Permission.create(INPUT_PROFILES_READ, ""),
            Permission.create(INPUT_PROFILES_DELETE, ""),
            Permission.create(FORWARDER_INPUTS_CHANGESTATE, ""),
            Permission.create(FORWARDER_INPUTS_CREATE, ""),
            Permission.create(FORWARDER_INPUTS_EDIT, ""),
            Permission.create(FORWARDER_INPUTS_READ, ""),
            Permission.create(FORWARDER_INPUTS_DELETE, ""),
            Permission.create(FORWARDER_FORWARD_MESSAGES, "")
    );

    @Override
    public Set<Permission> permissions() {
        return this.permissions;
    }

    /**
     * Empty, so the reader role gains none of these permissions through this class.
     */
    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }
}
