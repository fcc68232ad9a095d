/*
 * Tracks per message the pipeline groups it was routed to, as a list in a message field.
 * routeToPipelineGroup adds a group id without duplicates and keeps the first-routed order.
 * routedPipelineGroups returns an empty list when the field is absent or not a collection.
 */
package org.zennoren.plugins.illuminate.processing;

import org.graylog2.plugin.Message;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Per-message Illuminate routing: the pipeline groups a message was routed to, kept in a message field. */
public final class IlluminateState {
    public static final String ROUTED_GROUPS_FIELD = "gl2_illuminate_pipeline_groups";

    private IlluminateState() {
    }

    public static void routeToPipelineGroup(Message message, String groupId) {
        final Set<String> groups = new LinkedHashSet<>(routedPipelineGroups(message));
        groups.add(groupId);
        message.addField(ROUTED_GROUPS_FIELD, List.copyOf(groups));
    }

    @SuppressWarnings("unchecked")
    public static Collection<String> routedPipelineGroups(Message message) {
        final Object groups = message.getField(ROUTED_GROUPS_FIELD);
        return groups instanceof Collection<?> ? (Collection<String>) groups : List.of();
    }
}
