/*
 * Contract for a license store: list licenses, group them by subject, and find, parse, load and
 * remove them. getToken throws UnsupportedOperationException unless an implementation overrides
 * it.
 */
package org.zennoren.plugins.license.api;

import com.google.common.collect.ImmutableMultimap;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

public interface LicenseService {
    Collection<License> getLicenses();

    ImmutableMultimap<String, License> getLicensesBySubject();

    Optional<License> getLicense(String id);

    default Optional<String> getToken(String id) {
        throw new UnsupportedOperationException("getToken method is not implemented");
    }

    @Deprecated
    Optional<License> getActiveLicense(URI clusterId);

    License parseLicense(String license);

    License loadLicense(String id);

    void removeLicense(String id);
}
