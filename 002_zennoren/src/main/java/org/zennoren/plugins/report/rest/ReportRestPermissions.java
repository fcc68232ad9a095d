/*
 * Declares the four report permissions with their descriptions in one immutable set and exposes it
 * as the plug-in's permissions. It grants none of them to readers by default and can list their
 * names.
 */
package org.zennoren.plugins.report.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

/**
 * Permissions of the report plug-in.
 */
public class ReportRestPermissions implements PluginPermissions {
    /**
     * These strings are the ones the REST resources pass to checkPermission.
     */
    public static final String REPORT_CREATE = "report:create";
    public static final String REPORT_READ = "report:read";
    public static final String REPORT_UPDATE = "report:update";
    public static final String REPORT_DELETE = "report:delete";

    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(REPORT_CREATE, "Create reports"),
            Permission.create(REPORT_READ, "Read reports"),
            Permission.create(REPORT_UPDATE, "Update reports"),
            Permission.create(REPORT_DELETE, "Delete reports"));

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // An empty set: the base reader permissions gain nothing from this plug-in.
        return Collections.emptySet();
    }

    /** The names of all permissions, in a new mutable set. */
    public Set<String> allPermissions() {
        // Maps each Permission to its name, giving the four strings report:create, report:read,
        // report:update and report:delete in no set order.
        return permissions.stream().map(Permission::permission).collect(Collectors.toCollection(HashSet::new));
    }
}
