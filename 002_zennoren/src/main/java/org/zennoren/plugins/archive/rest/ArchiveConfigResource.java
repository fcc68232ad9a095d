/*
 * REST endpoints to read the archive configuration and replace it. update checks the body against
 * the stored backends and against the maximum retention the provider reports, writes it to cluster
 * config, and then returns what the provider yields afterwards.
 */
package org.zennoren.plugins.archive.rest;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;

/**
 * Reads and updates the archive configuration.
 */
@Path("/archives/config")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ArchiveConfigResource extends RestResource implements PluginRestResource {
    private final ArchiveConfigProvider archiveConfigProvider;
    private final ClusterConfigService clusterConfigService;
    private final ArchiveBackendService backendService;

    @Inject
    public ArchiveConfigResource(ArchiveConfigProvider archiveConfigProvider, ClusterConfigService clusterConfigService,
                                 ArchiveBackendService backendService) {
        this.archiveConfigProvider = archiveConfigProvider;
        this.clusterConfigService = clusterConfigService;
        this.backendService = backendService;
    }

    @GET
    public ArchiveConfig get() {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_READ);
        // Returns the provider's view, which the default-config migration backs with a stored
        // config.
        return archiveConfigProvider.get();
    }

    /**
     * The backend must exist (or be empty: none chosen yet), sizes positive and the retention time
     * within the configured maximum (0 = no maximum).
     */
    @PUT
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_CONFIG_UPDATE)
    public ArchiveConfig update(ArchiveConfig config) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_UPDATE);
        // A missing or empty body is rejected with 400 before any field is read.
        if (config == null) {
            throw new BadRequestException("Missing archive configuration");
        }
        // A non-empty backendId must be a valid ObjectId and must name an existing backend;
        // otherwise the request gets 400. The ObjectId check keeps malformed ids from reaching the
        // service.
        if (!config.backendId().isEmpty() && (!org.bson.types.ObjectId.isValid(config.backendId())
                || backendService.get(config.backendId()).isEmpty())) {
            throw new BadRequestException("Archive backend <" + config.backendId() + "> not found");
        }
        // All three values must be at least 1, so zero is rejected like a negative value.
        if (config.maxSegmentSize() <= 0 || config.restoreIndexBatchSize() <= 0 || config.failureThreshold() <= 0) {
            throw new BadRequestException("max_segment_size, restore_index_batch_size and archive_failure_threshold must be positive");
        }
        final int maxRetention = archiveConfigProvider.getMaxRetentionTimeInDays();
        // Retention must be non-negative, and when the maximum is positive it must not exceed it.
        // With a maximum of 30, 30 passes and 31 fails; with a maximum of 0, any non-negative
        // value passes.
        if (config.retentionTime() < 0 || (maxRetention > 0 && config.retentionTime() > maxRetention)) {
            throw new BadRequestException("retention_time must be between 0 and " + maxRetention + " days");
        }
        // The whole stored config is replaced by the converted body; it is not merged with the
        // previous one.
        clusterConfigService.write(new ArchiveConfig.Converter().toDto(config));
        // Reading back through the provider returns the config as later reads will see it.
        return archiveConfigProvider.get();
    }
}
