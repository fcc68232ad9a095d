/*
 * Declares the four permission strings used by the bundle REST annotations and publishes them as
 * Permission objects with readable descriptions. permissions() returns all four.
 * readerBasePermissions() returns only the read permission, so that base set grants listing and
 * status access but not upload, enable or install.
 */
package org.zennoren.plugins.illuminate.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class BundleManagementRestPermissions implements PluginPermissions {
  /**
   * Strings of the form illuminate_bundle_management:<action>. The REST annotations reference
   * these constants, so renaming one changes what a caller must hold.
   */
  public static final String ILLUMINATE_BUNDLE_UPLOAD = "illuminate_bundle_management:upload";
  public static final String ILLUMINATE_BUNDLE_READ = "illuminate_bundle_management:read";
  public static final String ILLUMINATE_BUNDLE_ENABLE = "illuminate_bundle_management:enable";
  public static final String ILLUMINATE_BUNDLE_INSTALL = "illuminate_bundle_management:install";

  private static final Permission ILLUMINATE_BUNDLE_UPLOAD_PERMISSION = Permission.create(ILLUMINATE_BUNDLE_UPLOAD, "Upload Illuminate bundle");
  private static final Permission ILLUMINATE_BUNDLE_READ_PERMISSION = Permission.create(ILLUMINATE_BUNDLE_READ, "Read available Illuminate bundles");
  private static final Permission ILLUMINATE_BUNDLE_ENABLE_PERMISSION = Permission.create(ILLUMINATE_BUNDLE_ENABLE, "Enable/Disable Illuminate bundle");
  private static final Permission ILLUMINATE_BUNDLE_INSTALL_PERMISSION = Permission.create(ILLUMINATE_BUNDLE_INSTALL, "Install Illuminate bundle");

  /**
   * Built once per instance, whereas readerBasePermissions builds a new one-element set on each
   * call.
   */
  private final ImmutableSet<Permission> permissions = ImmutableSet.of(
    ILLUMINATE_BUNDLE_UPLOAD_PERMISSION,
    ILLUMINATE_BUNDLE_READ_PERMISSION,
    ILLUMINATE_BUNDLE_ENABLE_PERMISSION,
    ILLUMINATE_BUNDLE_INSTALL_PERMISSION
  );

  @Override
  public Set<Permission> permissions() {
    return permissions;
  }

  @Override
  public Set<Permission> readerBasePermissions() {
    return ImmutableSet.of(ILLUMINATE_BUNDLE_READ_PERMISSION);
  }
}
