/*
 * Contract for querying and maintaining licenses: validity and status per cluster id, lookup,
 * parsing, loading and removal, plus a status check. The four path constants name license scopes,
 * with LOOKUP_TABLE and ILLUMINATE nested under ENTERPRISE's path.
 */
package org.zennoren.plugins.license.api;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface LicenseManager {
    String LOOKUP_TABLE = "/license/enterprise/lookuptable";
    String ILLUMINATE = "/license/enterprise/illuminate";
    String SECURITY = "/license/security";
    String ENTERPRISE = "/license/enterprise";

    boolean hasValidLicense(URI clusterId);

    Optional<LicenseStatus> getLicenseStatus(URI clusterId);

    void checkStatus();

    Optional<License> getLicense(String id);

    Collection<License> getLicenses();

    License loadLicense(String id);

    License parseLicense(String license);

    void removeLicense(String id);

    List<LicenseStatus> getLicenseStatuses();

    Optional<LicenseStatus> findReportLicenseStatus();

    /**
     * Any implementation that does not override this throws UnsupportedOperationException for
     * every subject.
     */
    default Optional<String> getToken(String subject) {
        throw new UnsupportedOperationException("getToken method is not implemented");
    }
}
