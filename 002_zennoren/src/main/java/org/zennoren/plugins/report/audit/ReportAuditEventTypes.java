/*
 * Registers the report plug-in's audit event type names with the audit system.
 */
package org.zennoren.plugins.report.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

/**
 * Audit event types of the report plug-in.
 */
public class ReportAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Every constant below starts with this prefix, for example "report:report:create".
     */
    private static final String NAMESPACE = "report:";

    public static final String REPORT_CREATE = NAMESPACE + "report:create";
    public static final String REPORT_UPDATE = NAMESPACE + "report:update";
    public static final String REPORT_DELETE = NAMESPACE + "report:delete";
    public static final String REPORT_CREATE_JOB_START = NAMESPACE + "report_create_job:start";
    public static final String REPORT_SEND = NAMESPACE + "report:send";

    @Override
    public Set<String> auditEventTypes() {
        // Lists all five constants; a new type must be added here as well to be registered.
        return ImmutableSet.of(REPORT_CREATE, REPORT_UPDATE, REPORT_DELETE, REPORT_CREATE_JOB_START, REPORT_SEND);
    }
}
