// Stand-in for the host server's cluster config service: only the members this project calls.
package org.graylog2.plugin.cluster;

public interface ClusterConfigService {
    <T> T get(Class<T> type);

    /** The value stored under the given key (a class name), read as the given type. */
    <T> T get(String key, Class<T> type);

    default <T> T getOrDefault(Class<T> type, T defaultValue) {
        final T value = get(type);
        return value == null ? defaultValue : value;
    }

    <T> void write(T payload);

    <T> int remove(Class<T> type);
}
