/*
 * Picks the factory registered under a backend config's settings type and lets it build the
 * backend. The second create first looks up the config by the archive config's backend id.
 */
package org.zennoren.plugins.archive.backends;

import java.util.Map;

import javax.inject.Inject;

import org.zennoren.plugins.archive.config.ArchiveConfig;

/**
 * Builds the backend for a stored backend config, by its settings type.
 */
public class ArchiveBackendFactory {
    private final Map<String, ArchiveBackend.Factory<?>> factories;

    @Inject
    public ArchiveBackendFactory(Map<String, ArchiveBackend.Factory<?>> factories) {
        this.factories = factories;
    }

    public ArchiveBackend create(ArchiveBackendConfig config) {
        final ArchiveBackend.Factory<?> factory = factories.get(config.settings().type());
        // An unregistered type fails with IllegalArgumentException, while an unknown backend id in
        // the second create fails with IllegalStateException.
        if (factory == null) {
            throw new IllegalArgumentException("Unsupported archive backend type <" + config.settings().type() + ">");
        }
        return factory.create(config);
    }

    /** The backend the archive config names. */
    public ArchiveBackend create(ArchiveBackendService backendService, ArchiveConfig archiveConfig) {
        return create(backendService.get(archiveConfig.backendId()).orElseThrow(() ->
                new IllegalStateException("Archive backend <" + archiveConfig.backendId() + "> not found")));
    }
}
