/*
 * Declares four audit event type strings under one shared prefix and returns them as a fixed,
 * immutable set.
 */
package org.zennoren.plugins.lookup;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

/**
 * The audit event types MongoDBDataAdapterResource records.
 */
public class LookupAuditEventTypes implements PluginAuditEventTypes {
    /**
     * The prefix ends mid-word so that "y:..." and "ies:..." complete it. For example,
     * ENTRIES_DELETE is "lookup:mongodb_data_adapter_entries:delete".
     */
    private static final String PREFIX = "lookup:mongodb_data_adapter_entr";

    public static final String ENTRY_CREATE = PREFIX + "y:create";
    public static final String ENTRY_UPDATE = PREFIX + "y:update";
    public static final String ENTRY_DELETE = PREFIX + "y:delete";
    public static final String ENTRIES_DELETE = PREFIX + "ies:delete";

    private static final Set<String> EVENT_TYPES = ImmutableSet.of(ENTRY_CREATE, ENTRY_UPDATE, ENTRY_DELETE, ENTRIES_DELETE);

    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }
}
