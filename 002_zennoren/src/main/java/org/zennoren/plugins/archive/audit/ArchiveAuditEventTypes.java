/*
 * Declares the archive plugin's audit event type names as public constants and reports them as one
 * immutable set through auditEventTypes. Each name is a namespace prefix joined to an action
 * string by plain concatenation. A constant belongs to the reported set only if it is also added
 * to the builder, so a new type needs both a constant and a builder entry.
 */
package org.zennoren.plugins.archive.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class ArchiveAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Prefix for archive events. The suffixes below also begin with "archive", so a full value
     * reads like "archive:archive:create".
     */
    private static final String NAMESPACE = "archive:";
    /**
     * Prefix for instant archiving events, giving values like "instant_archiving:config:create".
     */
    private static final String INSTANT_ARCHIVING_NAMESPACE = "instant_archiving:";
    /**
     * These are compile-time constants, so classes that reference them inline the string; those
     * classes must be recompiled after a value changes.
     */
    public static final String ARCHIVE_CREATE = NAMESPACE + "archive:create";
    public static final String ARCHIVE_DELETE = NAMESPACE + "archive:delete";
    public static final String ARCHIVE_RESTORE = NAMESPACE + "archive:restore";
    public static final String ARCHIVE_CONFIG_UPDATE = NAMESPACE + "archive_config:update";
    public static final String ARCHIVE_CREATE_JOB_START = NAMESPACE + "archive_create_job:start";
    public static final String ARCHIVE_CREATE_JOB_STOP = NAMESPACE + "archive_create_job:stop";
    public static final String ARCHIVE_ES_INDEX_CLOSE = NAMESPACE + "es_index:close";
    public static final String ARCHIVE_ES_INDEX_CREATE = NAMESPACE + "es_index:create";
    public static final String ARCHIVE_ES_INDEX_DELETE = NAMESPACE + "es_index:delete";
    public static final String ARCHIVE_RESTORE_JOB_START = NAMESPACE + "archive_restore_job:start";
    public static final String ARCHIVE_RESTORE_JOB_STOP = NAMESPACE + "archive_restore_job:stop";
    public static final String ARCHIVE_CATALOG_REBUILD = NAMESPACE + "archive_catalog:rebuild";
    public static final String ARCHIVE_BACKEND_CREATE = NAMESPACE + "archive_backend:create";
    public static final String ARCHIVE_BACKEND_UPDATE = NAMESPACE + "archive_backend:update";
    public static final String ARCHIVE_BACKEND_DELETE = NAMESPACE + "archive_backend:delete";
    public static final String INSTANT_ARCHIVING_CONFIGURATION_CREATE = INSTANT_ARCHIVING_NAMESPACE + "config:create";
    public static final String INSTANT_ARCHIVING_CONFIGURATION_UPDATE = INSTANT_ARCHIVING_NAMESPACE + "config:update";
    public static final String INSTANT_ARCHIVING_CONFIGURATION_DELETE = INSTANT_ARCHIVING_NAMESPACE + "config:delete";
    public static final String INSTANT_ARCHIVING_JOB_RESTORE = INSTANT_ARCHIVING_NAMESPACE + "job:restore";
    public static final String INSTANT_ARCHIVING_JOB_DELETE = INSTANT_ARCHIVING_NAMESPACE + "job:delete";
    public static final String INSTANT_ARCHIVING_TRIGGER_CANCEL = INSTANT_ARCHIVING_NAMESPACE + "trigger:cancel";
    public static final String INSTANT_ARCHIVING_RESTORED_ARCHIVE_DELETE = INSTANT_ARCHIVING_NAMESPACE + "restored_archive:delete";

    /**
     * The builder lists all 22 constants, and the ImmutableSet keeps that insertion order. Two
     * constants with equal values would silently collapse into one entry, and a constant left out
     * here still compiles but is never reported.
     */
    private static final ImmutableSet<String> EVENT_TYPES = ImmutableSet.<String>builder()
            .add(ARCHIVE_CREATE)
            .add(ARCHIVE_DELETE)
            .add(ARCHIVE_RESTORE)
            .add(ARCHIVE_CONFIG_UPDATE)
            .add(ARCHIVE_CREATE_JOB_START)
            .add(ARCHIVE_CREATE_JOB_STOP)
            .add(ARCHIVE_RESTORE_JOB_START)
            .add(ARCHIVE_RESTORE_JOB_STOP)
            .add(ARCHIVE_ES_INDEX_CLOSE)
            .add(ARCHIVE_ES_INDEX_CREATE)
            .add(ARCHIVE_ES_INDEX_DELETE)
            .add(ARCHIVE_CATALOG_REBUILD)
            .add(ARCHIVE_BACKEND_CREATE)
            .add(ARCHIVE_BACKEND_UPDATE)
            .add(ARCHIVE_BACKEND_DELETE)
            .add(INSTANT_ARCHIVING_CONFIGURATION_CREATE)
            .add(INSTANT_ARCHIVING_CONFIGURATION_UPDATE)
            .add(INSTANT_ARCHIVING_CONFIGURATION_DELETE)
            .add(INSTANT_ARCHIVING_JOB_RESTORE)
            .add(INSTANT_ARCHIVING_JOB_DELETE)
            .add(INSTANT_ARCHIVING_TRIGGER_CANCEL)
            .add(INSTANT_ARCHIVING_RESTORED_ARCHIVE_DELETE)
            .build();

    @Override
    public Set<String> auditEventTypes() {
        // Returns the shared static set; because it is immutable, callers cannot change it.
        return EVENT_TYPES;
    }
}
