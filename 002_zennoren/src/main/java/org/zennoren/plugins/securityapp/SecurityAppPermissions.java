/*
 * Defines the security app's permissions and ten built-in roles for the plugin permission system.
 * The only permission it registers itself is the app read permission. The roles combine that
 * string with permission sets from the anomaly detection, Sigma rule, investigation and asset
 * areas, so each role grants app access plus read or full rights in one area, or in all areas. The
 * framework reads these values through permissions(), readerBasePermissions() and builtinRoles().
 */
package org.zennoren.plugins.securityapp;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.plugins.securityapp.anomaly.AnomalyDetectionPermissions;
import org.zennoren.plugins.securityapp.asset.rest.AssetPermissions;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationPermissions;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRulePermissions;
import org.zennoren.security.authzroles.BuiltinRole;
import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class SecurityAppPermissions implements PluginPermissions {
    /**
     * Every role includes this string, so every role grants access to the app itself in addition
     * to its area rights.
     */
    public static final String GRAYLOG_SECURITY_READ = "graylog_security:read";
    /**
     * Built once per class and shared by the permissions set of every instance.
     */
    private static final Permission GRAYLOG_SECURITY_READ_PERMISSION =
            Permission.create(GRAYLOG_SECURITY_READ, "View Graylog Security application");

    /**
     * Holds the Permission objects with their descriptions, while ALL below holds the same
     * permission as a plain string for role definitions and other code.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            GRAYLOG_SECURITY_READ_PERMISSION
    );

    public static final Set<String> ALL = ImmutableSet.of(
            GRAYLOG_SECURITY_READ
    );

    /**
     * The manager and admin roles pull in each area's ALL set, so adding a permission there widens
     * those roles, while the reader roles list their read strings directly and must be edited by
     * hand. ImmutableSet.Builder drops duplicate strings, so overlap between the sets does no
     * harm.
     */
    private static final Set<BuiltinRole> BUILT_IN_ROLES = ImmutableSet.of(
            BuiltinRole.create(
                    "Security Admin",
                    "Grants read/write access to all Graylog Security features (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .addAll(AnomalyDetectionPermissions.ALL)
                            .addAll(SigmaRulePermissions.ALL)
                            .addAll(InvestigationPermissions.ALL)
                            .addAll(AssetPermissions.ALL)
                            .build()
            ),
            BuiltinRole.create(
                    "Security Reader",
                    "Grants read access to all Graylog Security features (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .add("anomaly_configuration:read")
                            .add("sigma_rules:read")
                            .add("sigma_repository:read")
                            .add("investigations:read")
                            .add("asset:read")
                            .build()
            ),
            BuiltinRole.create(
                    "Anomaly Detection Reader",
                    "Grants read access to Graylog Anomaly Detection configurations (built-in)",
                    ImmutableSet.of(
                            GRAYLOG_SECURITY_READ,
                            "anomaly_configuration:read"
                    )
            ),
            BuiltinRole.create(
                    "Anomaly Detection Manager",
                    "Grants full control over Graylog Anomaly Detection configurations (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .addAll(AnomalyDetectionPermissions.ALL)
                            .build()
            ),
            BuiltinRole.create(
                    "Investigations Reader",
                    "Grants read access to Graylog Investigations (built-in)",
                    ImmutableSet.of(
                            GRAYLOG_SECURITY_READ,
                            "investigations:read"
                    )
            ),
            BuiltinRole.create(
                    "Investigations Manager",
                    "Grants full control over Graylog Investigations (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .addAll(InvestigationPermissions.ALL)
                            .build()
            ),
            BuiltinRole.create(
                    "Sigma Rule Reader",
                    "Grants read-only access to Sigma rules and repositories (built-in)",
                    ImmutableSet.of(
                            GRAYLOG_SECURITY_READ,
                            "sigma_rules:read",
                            "sigma_repository:read"
                    )
            ),
            BuiltinRole.create(
                    "Sigma Rule Manager",
                    "Grants read/write access to Sigma rules and repositories (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .addAll(SigmaRulePermissions.ALL)
                            .build()
            ),
            BuiltinRole.create(
                    "Asset Reader",
                    "Grants read-only access to Graylog Assets (built-in)",
                    ImmutableSet.of(
                            GRAYLOG_SECURITY_READ,
                            "asset:read"
                    )
            ),
            BuiltinRole.create(
                    "Asset Manager",
                    "Grants read/write access to Graylog Assets (built-in)",
                    ImmutableSet.<String>builder()
                            .add(GRAYLOG_SECURITY_READ)
                            .addAll(AssetPermissions.ALL)
                            .build()
            )
    );

    @Override
    public Set<Permission> permissions() {
        return this.permissions;
    }

    /**
     * Returns an empty set, so this plugin contributes no reader base permissions.
     */
    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }

    /**
     * Builds a fresh instance and maps its Permission objects to their strings, yielding only the
     * app read permission in a new set on each call.
     */
    public Set<String> allPermissions() {
        return new SecurityAppPermissions().permissions().stream().map(Permission::permission).collect(Collectors.toSet());
    }

    /**
     * Returns the shared static set, so every instance reports the same ten roles.
     */
    @Override
    public Set<BuiltinRole> builtinRoles() {
        return BUILT_IN_ROLES;
    }
}
