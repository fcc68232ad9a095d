// Stand-in for the host server's "data adapters deleted" event: only the members this project calls.
package org.graylog2.lookup.events;

import java.util.Set;

public record DataAdaptersDeleted(Set<String> ids) {
    public static DataAdaptersDeleted create(Set<String> ids) {
        return new DataAdaptersDeleted(Set.copyOf(ids));
    }
}
