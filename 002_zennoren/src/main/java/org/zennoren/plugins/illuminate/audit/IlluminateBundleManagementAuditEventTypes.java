/*
 * Declares the five audit event types for bundle management (upload, delete, enable, install and
 * processing restart), each under the illuminate_bundle_management prefix, and reports them as an
 * immutable set.
 */
package org.zennoren.plugins.illuminate.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class IlluminateBundleManagementAuditEventTypes implements PluginAuditEventTypes {
    private static final String NAMESPACE = "illuminate_bundle_management:";

    public static final String BUNDLE_UPLOAD = NAMESPACE + "bundle:upload";
    public static final String BUNDLE_DELETE = NAMESPACE + "bundle:delete";
    public static final String BUNDLE_ENABLE = NAMESPACE + "bundle:enable";
    public static final String BUNDLE_INSTALL = NAMESPACE + "bundle:install";
    public static final String PROCESSING_RESTART = NAMESPACE + "processing:restart";

    @Override
    public Set<String> auditEventTypes() {
        // A new set is built on every call, and only the constants listed here are reported, so a
        // new constant must also be added to this list.
        return ImmutableSet.of(
                BUNDLE_UPLOAD,
                BUNDLE_DELETE,
                BUNDLE_ENABLE,
                BUNDLE_INSTALL,
                PROCESSING_RESTART
        );
    }
}
