package org.zennoren.plugins.cloud.license;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseService;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.plugin.system.NodeId;

/**
 * Thin layer over LicenseService that also records an audit event when a license is stored.
 */
public class LicenseAuditService {
    private final AuditEventSender auditEventSender;
    private final NodeId nodeId;
    private final LicenseService licenseService;

    @Inject
    public LicenseAuditService(AuditEventSender auditEventSender,
                               NodeId nodeId,
                               LicenseService licenseService) {
        this.auditEventSender = auditEventSender;
        this.nodeId = nodeId;
        this.licenseService = licenseService;
    }

    /**
     * The stored license comes from the JWT, and the License argument only supplies the id for the
     * audit entry. If loading throws, no audit event is sent.
     */
    public void persist(License license, String licenseJwt) {
        this.licenseService.loadLicense(licenseJwt);

        this.auditEventSender.success(AuditActor.system(this.nodeId),
                "license:license:create",
                ImmutableMap.of("licenseId", license.id()));
    }

    public Optional<License> findByLicenseId(String licenseId) {
        return licenseService.getLicense(licenseId);
    }

    public ImmutableMultimap<String, License> getLicensesBySubject() {
        return this.licenseService.getLicensesBySubject();
    }

    public void removeLicense(String licenseId) {
        this.licenseService.removeLicense(licenseId);
    }
}
