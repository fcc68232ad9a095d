package org.zennoren.plugins.auditlog.common;

/**
 * Builds the resource names that audit-log entries use to name what an event is about, e.g.
 * urn:graylog:plugin:content_ui:summary_templates.
 */
public class GraylogURN {
    private static final String PREFIX = "urn:graylog";

    public String pluginURN(String namespace, String group) {
        return PREFIX + ":plugin:" + namespace + ":" + group;
    }
}
