/*
 * REST endpoints under /hub that join the hub index with the bundles stored on this server.
 * listBundles marks each hub version as installed or compatible. releaseNotes and download look
 * the version up through entry() and use its sha256 checksum as the hub file name. latestVersion
 * only reads what the periodical check stored in the cluster config. Every other endpoint fetches
 * index.json again on each call.
 */
package org.zennoren.plugins.illuminate.illuminatehub;

import com.github.zafarkhaja.semver.Version;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.illuminatehub.model.BundleIndexEntry;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubBundleResponse;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubLatestVersionResponse;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubListResponse;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubReleaseNotes;

import javax.inject.Inject;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_READ;
import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_UPLOAD;

/** The bundles on the content hub: list, release notes, download into this server, newest version. */
@Path("/hub")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
public class IlluminateHubResource extends RestResource implements PluginRestResource {
    private static final Version CURRENT_VERSION = org.graylog2.plugin.Version.CURRENT_CLASSPATH.getVersion();

    private final IlluminateHubClient hubClient;
    private final BundleDao bundleDao;
    private final BundleManagementService bundleManagementService;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public IlluminateHubResource(IlluminateHubClient hubClient, BundleDao bundleDao,
                                 BundleManagementService bundleManagementService, ClusterConfigService clusterConfigService) {
        this.hubClient = hubClient;
        this.bundleDao = bundleDao;
        this.bundleManagementService = bundleManagementService;
        this.clusterConfigService = clusterConfigService;
    }

    @GET
    @Path("/bundles")
    @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
    public HubListResponse listBundles() {
        // A version counts as installed only when a stored version string equals the hub version's
        // text exactly; no semantic comparison happens here.
        final Set<String> installed = bundleDao.readAll().stream().map(b -> b.version()).collect(Collectors.toSet());
        // Newest first by semantic version, so 5.10.0 is listed before 5.9.0.
        final List<HubBundleResponse> bundles = hubClient.getIndex().bundles().stream()
                .sorted(Comparator.comparing(BundleIndexEntry::version).reversed())
                .map(entry -> HubBundleResponse.builder()
                        .version(entry.version().toString())
                        .title(entry.title())
                        .publishedDate(entry.publishedDate())
                        .sizeBytes(entry.sizeBytes())
                        .installed(installed.contains(entry.version().toString()))
                        .prerelease(entry.prerelease())
                        .isCompatible(CURRENT_VERSION.greaterThanOrEqualTo(entry.minimumGraylogVersion()))
                        .minimumGraylogVersion(entry.minimumGraylogVersion().toString())
                        .build())
                .toList();
        return HubListResponse.builder().bundles(bundles).total(bundles.size()).build();
    }

    @GET
    @Path("/bundles/{version}/release_notes")
    @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
    public HubReleaseNotes releaseNotes(@PathParam("version") String version) {
        // The path version must equal the index entry's version text, so for a hub entry 5.1.0
        // only "5.1.0" matches and anything else gives 404.
        return hubClient.getReleaseNotes(entry(version).sha256sum());
    }

    /** Downloads the bundle from the hub and uploads it like a bundle file; returns its version. */
    @POST
    @Path("/bundles/{version}")
    @RequiresPermissions(ILLUMINATE_BUNDLE_UPLOAD)
    @AuditEvent(type = "illuminate_bundle_management:bundle:upload")
    public String download(@PathParam("version") String version) {
        // Checked before any hub request, so a missing licence produces a 402 through
        // IlluminateHubFreeLicenseExceptionMapper and nothing is downloaded.
        if (!hubClient.hasValidLicense()) {
            throw new IlluminateHubFreeLicenseExceptionMapper.FreeLicenseException(
                    "Downloading Illuminate bundles needs a valid Enterprise license.");
        }
        final BundleIndexEntry entry = entry(version);
        try {
            // The upload file name is built from the requested version, while the hub file is
            // chosen by checksum. The response is the version that upload() reports.
            return bundleManagementService.upload("illuminate-" + version + ".zip", hubClient.getBundle(entry.sha256sum())).version();
        } catch (BundleOperationException e) {
            // A refused upload becomes 403 carrying the operation's message.
            throw new ForbiddenException(e.getMessage(), e);
        }
    }

    @GET
    @Path("/latest")
    @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
    public HubLatestVersionResponse latestVersion() {
        final LatestIlluminateHubVersion latest = clusterConfigService.get(LatestIlluminateHubVersion.class);
        if (latest == null || latest.latestVersion() == null) {
            return HubLatestVersionResponse.builder().isNewVersion(false).build();
        }
        // New only if no stored bundle is at or above the hub version. With stored 5.1.0 and 5.2.0
        // and hub 5.2.0 the result is false; with only 5.1.0 stored it is true.
        final boolean isNew = bundleDao.readAllVersions().stream().noneMatch(v -> v.greaterThanOrEqualTo(latest.latestVersion()));
        return HubLatestVersionResponse.builder().isNewVersion(isNew).version(latest.latestVersion().toString()).build();
    }

    private BundleIndexEntry entry(String version) {
        // If the index lists one version twice, the first entry and its checksum win.
        return hubClient.getIndex().bundles().stream()
                .filter(e -> Objects.equals(e.version().toString(), version))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("No bundle with version " + version + " on the content hub"));
    }
}
