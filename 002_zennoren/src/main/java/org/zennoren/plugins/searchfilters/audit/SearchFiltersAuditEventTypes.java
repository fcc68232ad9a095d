/*
 * Defines the audit event type names for creating, updating and deleting search filters, and
 * reports all three to the audit system through auditEventTypes.
 */
package org.zennoren.plugins.searchfilters.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class SearchFiltersAuditEventTypes implements PluginAuditEventTypes {

    public static final String SEARCH_FILTER_NAMESPACE = "search_filters";
    public static final String SEARCH_FILTER_KEY = "search_filter";
    /**
     * Joins the namespace and key with a colon, so each event name below has three parts, e.g.
     * "search_filters:search_filter:create".
     */
    public static final String SEARCH_FILTER_PREFIX = SEARCH_FILTER_NAMESPACE + ":" + SEARCH_FILTER_KEY;

    public static final String SEARCH_FILTER_CREATE = SEARCH_FILTER_PREFIX + ":create";
    public static final String SEARCH_FILTER_UPDATE = SEARCH_FILTER_PREFIX + ":update";
    public static final String SEARCH_FILTER_DELETE = SEARCH_FILTER_PREFIX + ":delete";

    /**
     * Built once at class load; the returned set is immutable, so callers cannot add or remove
     * event types.
     */
    private static final ImmutableSet<String> EVENT_TYPES = ImmutableSet.<String>builder()
            .add(SEARCH_FILTER_CREATE, SEARCH_FILTER_UPDATE, SEARCH_FILTER_DELETE)
            .build();

    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }
}
