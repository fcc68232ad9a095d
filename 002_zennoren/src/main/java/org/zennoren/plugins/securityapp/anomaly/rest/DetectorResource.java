/*
 * Serves authenticated, license-gated REST endpoints under "detectors" for OpenSearch anomaly
 * detectors. They read stored configs, create, update and delete detector definitions, fetch
 * detector profiles, search detected anomalies, and turn a detector or its event definition on or
 * off. Each endpoint hands its work to one of three injected collaborators: the config store, the
 * OpenSearch client or the detector service. It turns their exceptions into JAX-RS errors: bad
 * arguments become 400, and storage, OpenSearch or state failures become 500. Most endpoints first
 * call checkForPlugin, so a cluster without the anomaly detection plugin fails with a 500. The
 * config lookup by id, creation and anomaly search skip that check.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchAnomalyDetectorService;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClient;
import org.zennoren.plugins.securityapp.anomaly.OpenSearchClientException;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfig;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorConfigService;
import org.zennoren.plugins.securityapp.anomaly.config.DetectorDefinition;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "SecurityApp/AnomalyDetector", description = "Resource for OpenSearch Anomaly Detectors", tags = "cloud")
@Path("detectors")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(
    message = "Could not retrieve Anomaly Detection configuration. A valid Security license was not found.",
    subject = "/license/security")
public class DetectorResource extends RestResource implements PluginRestResource {

    private final static Logger LOG = LoggerFactory.getLogger(DetectorResource.class);

    /**
     * Used here only for reads: the single-config lookup and the list of all configs.
     */
    private final DetectorConfigService configService;
    /**
     * Used directly for the plugin check, detector profiles and anomaly searches.
     */
    private final OpenSearchClient openSearchClient;
    /**
     * Handles definition create, update and delete, plus status changes for detectors and their
     * event definitions.
     */
    private final OpenSearchAnomalyDetectorService detectorService;

    @Inject
    public DetectorResource(
            DetectorConfigService configService,
            OpenSearchClient openSearchClient,
            OpenSearchAnomalyDetectorService detectorService
    ) {
        this.configService = configService;
        this.openSearchClient = openSearchClient;
        this.detectorService = detectorService;
    }

    /**
     * Retrieve the Detector config for the given detector ID
     * @param detectorId detector ID
     * @return A DetectorConfig, if one exists for the given ID
     */
    @GET
    @Path("/config/{id}")
    @ApiOperation(value = "Fetch a Detector Definition by name")
    @RequiresPermissions("anomaly_configuration:read")
    public DetectorConfig getDetectorConfigByName(
            @ApiParam("id") @PathParam("id") String detectorId
    ) {
        try {
            // The lambda runs only when the Optional is empty, and it turns a missing config into
            // a 404 whose message names the requested id.
            return configService.getConfigurationById(detectorId).orElseThrow(() -> {
                String error = String.format(Locale.ENGLISH, "Detector config with ID '%s' was not found", detectorId);
                return new NotFoundException(error);
            });
        } catch (MongoException me) {
            // The full Mongo error and stack trace go to the log, while the client receives only a
            // generic 500 message.
            LOG.error(me.getMessage(), me);
            throw new ServerErrorException(
                    "Error querying detector config",
                    Response.Status.INTERNAL_SERVER_ERROR
            );
        }
    }

    /**
     * Delete an Anomaly Detector with the given detector ID.
     * @param id detector ID
     */
    @DELETE
    @Path("/config/{id}")
    @ApiOperation(value = "Delete Anomaly Detector config.")
    @AuditEvent(type = "anomaly:definition:delete")
    @RequiresPermissions("anomaly_configuration:edit")
    public void deleteDetector(
            @ApiParam("id") @PathParam("id") String id
    ) {
        // The plugin check sits outside the try, so its ServerErrorException reaches the client
        // unchanged.
        checkForPlugin();
        try {
            detectorService.deleteDetectorById(id);
        } catch (OpenSearchClientException ose) {
            // The reason comes from buildClientErrorMessage, which has already logged it, so this
            // branch does not log again.
            throw new ServerErrorException("Unable to delete Anomaly Detector: " + buildClientErrorMessage(ose), Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalStateException ise) {
            LOG.error(ise.getMessage(), ise);
            throw new ServerErrorException("Unexpected error occurred while deleting Detector", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException iae) {
            LOG.error(iae.getMessage(), iae);
            throw new BadRequestException(iae.getMessage());
        }
    }

    /**
     * Replaces the definition of the detector named in the path with the request body and returns
     * the result. The exception mapping matches delete, except that an OpenSearch failure reports
     * only the root-cause reason.
     */
    @PUT
    @Path("/config/{id}")
    @ApiOperation(value = "Update an existing Anomaly Detector config.")
    @AuditEvent(type = "anomaly:definition:update")
    @RequiresPermissions("anomaly_configuration:edit")
    public DetectorDefinition updateDetector(
            @ApiParam("definition") DetectorDefinition definition,
            @ApiParam("id") @PathParam("id") String detectorId
    ) {
        checkForPlugin();
        try {
            return detectorService.updateDetectorDefinition(definition, detectorId);
        } catch (OpenSearchClientException ose) {
            throw new ServerErrorException(
                    buildClientErrorMessage(ose),
                    Response.Status.INTERNAL_SERVER_ERROR
            );
        } catch (IllegalArgumentException iae) {
            LOG.error(iae.getMessage(), iae);
            throw new BadRequestException(iae.getMessage());
        } catch (IllegalStateException ise) {
            LOG.error(ise.getMessage(), ise);
            throw new ServerErrorException(
                    "Unexpected error occurred",
                    Response.Status.INTERNAL_SERVER_ERROR
            );
        }
    }

    /**
     * Create a new Anomaly Detector config.
     * @param definition User-provided Detector configuration
     * @return The newly created DetectorDefinition
     */
    @POST
    @Path("/config")
    @ApiOperation(value = "Create a new Anomaly Detector config.")
    @AuditEvent(type = "anomaly:definition:create")
    @RequiresPermissions("anomaly_configuration:edit")
    public DetectorDefinition createDetectorDefinition(@ApiParam("config") DetectorDefinition definition) {
        // Creation has no plugin check, and its failures are mapped from Mongo errors rather than
        // OpenSearch client errors.
        try {
            return detectorService.createDetectorDefinition(definition);
        } catch (MongoException me) {
            LOG.error(me.getMessage(), me);
            throw new ServerErrorException("Error saving Detector", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException iae) {
            LOG.error(iae.getMessage(), iae);
            throw new BadRequestException(iae.getMessage());
        }
    }

    /**
     * Get the Anomaly Detector Profile for the given detector ID.
     * @param detectorId The detector ID
     * @return The detector profile
     */
    @GET
    @Path("/{detectorId}/profile")
    @ApiOperation(value = "Get the Anomaly Detector Profile for the given detector ID.")
    @RequiresPermissions("anomaly_configuration:read")
    public DetectorProfile getDetectorProfile(@ApiParam("detectorId") @PathParam("detectorId") String detectorId) {
        checkForPlugin();
        try {
            return openSearchClient.getDetectorProfile(detectorId, true);
        } catch (OpenSearchClientException ose) {
            // The response text is the detector id prefix followed by the OpenSearch reason, for
            // example "...profile for 'abc': " plus the root cause.
            throw new ServerErrorException(
                    String.format(Locale.ENGLISH, "Unexpected error occurred while getting detector profile for '%s': ", detectorId) +
                            buildClientErrorMessage(ose),
                    Response.Status.INTERNAL_SERVER_ERROR
            );
        }
    }

    /**
     * Get all Detector configurations.
     * @return List of configurations
     */
    @GET
    @Path("/config")
    @ApiOperation(value = "Get all Anomaly Detector Configurations.  Use to get the configuration for the current state of detectors.")
    @RequiresPermissions("anomaly_configuration:read")
    public List<DetectorConfig> getAnomalyDetectorConfig() {
        checkForPlugin();
        try {
            // Unlike the lookup by id, a Mongo failure here is not logged before the 500 is
            // thrown.
            return configService.getConfigurations();
        } catch (MongoException me) {
            throw new ServerErrorException("Error reading detector configuration database", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Search for anomalies detected by the Detector with the given detectorId for the time period given.
     * @param detectorId The detector ID
     * @param startDateString String representation of the start date for the time period of interest.  Must be an ISO-8601-compliant date/time string.
     * @param endDateString String representation of the end date for the time period of interest.  Must be an ISO-8601-compliant date/time string.
     * @param pageNumber Optional. The page number of the paginated result.  Defaults to 0 (first page)
     * @param pageSize Optional.  The number of anomalies per page to return.  Defaults to 500.
     * @return A {@code AnomalySearchResults} with the matching anomalies.
     */
    @GET
    @Path("{detectorId}/anomalies/{startDate}/{endDate}")
    @ApiOperation(value = "Search anomalies detected by given Anomaly Detector.  This endpoint is primarily intended for testing purposes.")
    @RequiresPermissions("anomaly_configuration:read")
    public AnomalySearchResults searchAnomalies(
            @ApiParam("detectorId") @PathParam("detectorId") String detectorId,
            @ApiParam("startDate") @PathParam("startDate") String startDateString,
            @ApiParam("endDate") @PathParam("endDate") String endDateString,
            @ApiParam("pageNumber") @QueryParam("pageNumber") @DefaultValue("0") int pageNumber,
            @ApiParam("pageSize") @QueryParam("pageSize") @DefaultValue("500") int pageSize) {
        try {
            // ZonedDateTime.parse needs a full ISO date-time with an offset or zone, such as one
            // ending in "Z". A plain date, or a time with no zone, throws DateTimeParseException,
            // which becomes a 400 below.
            Instant startDate = ZonedDateTime.parse(startDateString).toInstant();
            Instant endDate = ZonedDateTime.parse(endDateString).toInstant();
            // Both bounds reach OpenSearch as epoch milliseconds in UTC, whatever zone each input
            // string used.
            return openSearchClient.searchAnomalies(
                    detectorId,
                    startDate.toEpochMilli(),
                    endDate.toEpochMilli(),
                    pageNumber,
                    pageSize
            );
        } catch (OpenSearchClientException ose) {
            throw new ServerErrorException(
                    "Unexpected error occurred while performing anomalies search: " + buildClientErrorMessage(ose),
                    Response.Status.INTERNAL_SERVER_ERROR);
        } catch (DateTimeParseException dtpe) {
            throw new BadRequestException(dtpe.getMessage());
        }
    }

    /**
     * Update the status of the Detector with the given detector ID.
     * @param request Configuration PUT request (detector ID and enabled flag)
     * @return New Detector configuration
     */
    @PUT
    @Path("/update_status")
    @ApiOperation(value = "Update Detector Status")
    @AuditEvent(type = "anomaly:config:update")
    @RequiresPermissions("anomaly_configuration:edit")
    public DetectorConfigResponse updateDetectorStatus(@ApiParam("update") DetectorConfigUpdateRequest request) {
        // The plugin check stays outside the try, so its specific 500 is not rewritten by the
        // catch-all below into "Unknown error starting detector".
        checkForPlugin();
        try {
            // The service applies the enabled flag and returns the resulting stored config, which
            // mapConfigToResponse then reshapes for the client.
            DetectorConfig updatedConfig = detectorService.updateDetectorStatus(request);
            return mapConfigToResponse(updatedConfig);
        } catch (OpenSearchClientException ose) {
            throw new ServerErrorException(buildClientErrorMessage(ose), Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException iae) {
            LOG.error(iae.getMessage(), iae);
            throw new BadRequestException(iae.getMessage());
        } catch (IllegalStateException ise) {
            // Unlike the other branches, this one sends the exception message to the client as is
            // and logs it without a stack trace.
            LOG.error(ise.getMessage());
            throw new ServerErrorException(ise.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Unknown error starting detector", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Update the status of the Event Definition belonging to the given detector.
     * @param request Configuration PUT request (detector ID and enabled flag)
     */
    @PUT
    @Path("/event_definition/update_status")
    @ApiOperation(value = "Update Detector Event Definition Status")
    @AuditEvent(type = "anomaly:config:updateEventDefinition")
    @RequiresPermissions("anomaly_configuration:edit")
    public void updateDetectorEventDefinitionStatus(@ApiParam("update") DetectorConfigUpdateRequest request) {
        checkForPlugin();
        // There is no try block, so anything the service throws propagates unchanged to the JAX-RS
        // exception handling.
        detectorService.updateDetectorEventDefinitionStatus(request);
    }

    /**
     * Prefers the root-cause reason from OpenSearch's structured error body and falls back to the
     * exception's own message when no ApiError was parsed. It logs the chosen text with the stack
     * trace, which is why callers do not log these errors themselves.
     */
    private static String buildClientErrorMessage(OpenSearchClientException ose) {
        final Optional<ApiError> optError = ose.getApiError();
        String error;
        if (optError.isPresent()) {
            error = optError.get().getRootCauseReason();
        } else {
            error = ose.getMessage();
        }
        LOG.error(error, ose);
        return error;
    }

    /**
     * Checks to see if the OpenSearch Anomaly Detection plugin is installed on the cluster.  If not,
     * throws a ServerErrorException.
     */
    private void checkForPlugin() throws ServerErrorException {
        // Asks the client on every call, so every guarded endpoint queries the plugin state before
        // doing any work.
        if (!openSearchClient.anomalyPluginInstalled()) {
            throw new ServerErrorException("OpenSearch anomaly detection plugin is not installed", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    private static DetectorConfigResponse mapConfigToResponse(DetectorConfig config) {
        // The config's title becomes the response name and its currentStatus becomes the status,
        // while id, description and enabled carry over directly.
        return DetectorConfigResponse.Builder
                .builder()
                .id(config.id())
                .name(config.title())
                .description(config.description())
                .status(config.currentStatus())
                .enabled(config.enabled())
                .build();
    }

}
