/*
 * Serves one read-only GET endpoint under /archives/s3 for the S3 backend form. The request must
 * first pass the archive config read check. The region list is then built fresh on each call from
 * the AWS SDK's static region list, with global regions dropped.
 */
package org.zennoren.plugins.archive.rest.s3;

import java.util.Comparator;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.archive.rest.ArchiveRestPermissions;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.RegionMetadata;

/**
 * Helpers for the S3 backend form.
 */
@Path("/archives/s3")
@Produces(MediaType.APPLICATION_JSON)
public class S3Resource extends RestResource implements PluginRestResource {
    /** The AWS regions the SDK knows, labelled "description: id" and sorted by label. */
    @GET
    @Path("/regions")
    public RegionsResponse regions() {
        // Throws before any region work if the caller lacks archive config read permission.
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_READ);
        final List<AWSRegion> regions = Region.regions().stream()
                .filter(region -> !region.isGlobalRegion())
                .map(region -> {
                    final RegionMetadata metadata = region.metadata();
                    // A region with no metadata gets its bare id as label and sorts among the
                    // labelled ones by that id. Example: description "Europe (Paris)" and id
                    // eu-west-3 give "Europe (Paris): eu-west-3".
                    final String label = metadata == null ? region.id() : metadata.description() + ": " + region.id();
                    return AWSRegion.create(region.id(), label);
                })
                .sorted(Comparator.comparing(AWSRegion::displayValue))
                .toList();
        // The total always equals the list length, since the list is not paged.
        return RegionsResponse.create(regions, regions.size());
    }
}
