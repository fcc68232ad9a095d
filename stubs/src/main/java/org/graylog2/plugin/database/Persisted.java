// Stand-in for the host server's persisted entity: only the members this project calls.
package org.graylog2.plugin.database;

public interface Persisted {
    String getId();
}
