// Stand-in for the host server's provider that picks the implementation bound for the search cluster's distribution and major version.
package org.graylog2.storage;

import java.util.Map;

import javax.inject.Provider;

public class VersionAwareProvider<T> implements Provider<T> {
    private final SearchVersion version;
    private final Map<SearchVersion, Provider<T>> pluginBindings;

    public VersionAwareProvider(SearchVersion version, Map<SearchVersion, Provider<T>> pluginBindings) {
        this.version = version;
        this.pluginBindings = pluginBindings;
    }

    @Override
    public T get() {
        return pluginBindings.entrySet().stream()
                .filter(e -> e.getKey().distribution() == version.distribution()
                        && e.getKey().version().getMajorVersion() == version.version().getMajorVersion())
                .map(e -> e.getValue().get())
                .findFirst()
                .orElseThrow(() -> new UnsupportedOperationException("No implementation for search version " + version));
    }
}
