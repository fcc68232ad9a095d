/*
 * Declares the permissions and built-in roles for external actions and summary templates, and
 * hands them to the host through PluginPermissions. Each area has a read permission string and an
 * edit permission string, and permissions() exposes all four. builtinRoles() offers two roles per
 * area: a viewer role holding only the read string, and a manager role holding both.
 * readerBasePermissions() returns an empty set, so readers gain none of these by default.
 */
package org.zennoren.plugins.contentui;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zennoren.security.authzroles.BuiltinRole;
import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class ContentUiPermissions implements PluginPermissions {
    public static final String EXTERNAL_ACTIONS_READ = "external_actions:read";
    public static final String EXTERNAL_ACTIONS_EDIT = "external_actions:edit";
    public static final String SUMMARY_TEMPLATES_READ = "summary_templates:read";
    public static final String SUMMARY_TEMPLATES_EDIT = "summary_templates:edit";

    public static final Permission EXTERNAL_ACTIONS_READ_PERMISSION =
            Permission.create(EXTERNAL_ACTIONS_READ, "Read External Actions");
    public static final Permission EXTERNAL_ACTIONS_EDIT_PERMISSION =
            Permission.create(EXTERNAL_ACTIONS_EDIT, "Edit External Actions");
    public static final Permission SUMMARY_TEMPLATES_READ_PERMISSION =
            Permission.create(SUMMARY_TEMPLATES_READ, "Read Summary Templates");
    public static final Permission SUMMARY_TEMPLATES_EDIT_PERMISSION =
            Permission.create(SUMMARY_TEMPLATES_EDIT, "Edit Summary Templates");

    /**
     * Read plus edit for one area, used by that area's manager role. The set is wrapped
     * unmodifiable so callers cannot change the shared static set.
     */
    private static final Set<String> EXTERNAL_ACTION_PERMISSIONS = Stream.of(
                    EXTERNAL_ACTIONS_READ, EXTERNAL_ACTIONS_EDIT
            )
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    private static final Set<String> SUMMARY_TEMPLATE_PERMISSIONS = Stream.of(
                    SUMMARY_TEMPLATES_READ, SUMMARY_TEMPLATES_EDIT
            )
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));

    /**
     * The Permission objects pair each string name with its display description, and the host
     * receives them through permissions().
     */
    private static final Set<Permission> ALL_PERMISSIONS = Stream.of(
                    EXTERNAL_ACTIONS_READ_PERMISSION,
                    EXTERNAL_ACTIONS_EDIT_PERMISSION,
                    SUMMARY_TEMPLATES_READ_PERMISSION,
                    SUMMARY_TEMPLATES_EDIT_PERMISSION
            )
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));

    /**
     * Roles refer to permissions by string name, not by Permission object. Each viewer role gets a
     * single-element set holding only its area's read name.
     */
    private static final Set<BuiltinRole> BUILT_IN_ROLES = ImmutableSet.of(
            BuiltinRole.create(
                    "External Actions Viewer",
                    "Grants read-only access to External Actions definitions",
                    Collections.singleton(EXTERNAL_ACTIONS_READ)
            ),
            BuiltinRole.create(
                    "External Actions Manager",
                    "Grants read/write access to External Actions definitions",
                    EXTERNAL_ACTION_PERMISSIONS
            ),
            BuiltinRole.create(
                    "Summary Templates Viewer",
                    "Grants read-only access to Summary Template definitions",
                    Collections.singleton(SUMMARY_TEMPLATES_READ)
            ),
            BuiltinRole.create(
                    "Summary Templates Manager",
                    "Grants read/write access to Summary Template Definitions",
                    SUMMARY_TEMPLATE_PERMISSIONS
            )
    );

    @Override
    public Set<Permission> permissions() {
        return ALL_PERMISSIONS;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }

    @Override
    public Set<BuiltinRole> builtinRoles() {
        return BUILT_IN_ROLES;
    }

}
