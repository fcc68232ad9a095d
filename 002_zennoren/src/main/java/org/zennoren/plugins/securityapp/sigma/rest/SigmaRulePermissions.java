/*
 * Declares the permission strings that guard the Sigma rule and repository endpoints and registers
 * them with the plugin permission system. The string constants are referenced by
 * @RequiresPermissions annotations. ALL collects the names, and permissions() returns the same
 * twelve names as Permission objects. No permission is granted to readers by default.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class SigmaRulePermissions implements PluginPermissions {

  /**
   * The values follow a "domain:action" pattern; a changed value no longer matches permissions
   * already granted under the old string.
   */
  public static final String SIGMA_RULES_CREATE = "sigma_rules:create";
  public static final String SIGMA_RULES_EDIT = "sigma_rules:edit";
  public static final String SIGMA_RULES_READ = "sigma_rules:read";
  public static final String SIGMA_RULES_DELETE = "sigma_rules:delete";
  public static final String SIGMA_RULES_IMPORT = "sigma_rules:import";
  public static final String SIGMA_RULES_UPLOAD = "sigma_rules:upload";
  public static final String REPOSITORY_CREATE = "sigma_repository:create";
  public static final String REPOSITORY_EDIT = "sigma_repository:edit";
  public static final String REPOSITORY_READ = "sigma_repository:read";
  public static final String REPOSITORY_DELETE = "sigma_repository:delete";
  public static final String REPOSITORY_REFRESH = "sigma_repository:refresh";
  public static final String REPOSITORY_IMPORT_ALL = "sigma_repository:import";
  /**
   * Both ALL and the permissions field list the same twelve names, so a new constant has to be
   * added to both sets.
   */
  public static final Set<String> ALL = ImmutableSet.of(
          SIGMA_RULES_CREATE,
          SIGMA_RULES_EDIT,
          SIGMA_RULES_READ,
          SIGMA_RULES_DELETE,
          SIGMA_RULES_IMPORT,
          SIGMA_RULES_UPLOAD,
          REPOSITORY_CREATE,
          REPOSITORY_EDIT,
          REPOSITORY_READ,
          REPOSITORY_DELETE,
          REPOSITORY_REFRESH,
          REPOSITORY_IMPORT_ALL
  );
  /**
   * Each permission is created with an empty description; this instance set is what permissions()
   * hands to the plugin system.
   */
  private final ImmutableSet<Permission> permissions = ImmutableSet.of(
          Permission.create(SIGMA_RULES_CREATE, ""),
          Permission.create(SIGMA_RULES_EDIT, ""),
          Permission.create(SIGMA_RULES_READ, ""),
          Permission.create(SIGMA_RULES_DELETE, ""),
          Permission.create(SIGMA_RULES_IMPORT, ""),
          Permission.create(SIGMA_RULES_UPLOAD, ""),
          Permission.create(REPOSITORY_CREATE, ""),
          Permission.create(REPOSITORY_EDIT, ""),
          Permission.create(REPOSITORY_READ, ""),
          Permission.create(REPOSITORY_DELETE, ""),
          Permission.create(REPOSITORY_REFRESH, ""),
          Permission.create(REPOSITORY_IMPORT_ALL, "")
  );

  @Override
  public Set<Permission> permissions() {
    return permissions;
  }

  @Override
  public Set<Permission> readerBasePermissions() {
    // An empty set means the reader base role receives none of these permissions, so each must be
    // granted explicitly.
    return Collections.emptySet();
  }

}
