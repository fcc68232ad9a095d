/*
 * REST endpoints under /bundles for uploading, deleting, listing and enabling bundles, for
 * searching, installing and uninstalling their packs, for restarting processing on the current
 * node and for reading installation status. Every method requires an authenticated caller through
 * the class-level annotation, plus its own permission string from BundleManagementRestPermissions
 * and a license check on one shared subject. Handlers forward to three injected services and turn
 * service exceptions into HTTP errors. Methods that change bundles or packs pass the caller's
 * authentication token along, and some also pass the user name.
 */
package org.zennoren.plugins.illuminate.rest;

import com.codahale.metrics.annotation.Timed;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.zennoren.plugins.illuminate.bundle.BundleEnabledException;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.BundleNotFoundException;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;
import org.zennoren.plugins.illuminate.status.IlluminateStatus;
import org.zennoren.plugins.illuminate.status.IlluminateStatusService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.database.users.User;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.ProxiedResource;
import org.graylog2.shared.rest.resources.RestResource;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_ENABLE;
import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_INSTALL;
import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_READ;
import static org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions.ILLUMINATE_BUNDLE_UPLOAD;

@Api(value = "Illuminate", description = "Illuminate")
@Path("/bundles")
@RequiresAuthentication
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class BundleManagementResource extends RestResource implements PluginRestResource {
  private static final String LICENSE_NOT_FOUND_ERROR = "A valid Enterprise license was not found.";
  private final BundleManagementService bundleManagementService;
  private final ProcessingConfigurationManager configurationManager;
  private IlluminateStatusService illuminateStatusService;

  @Inject
  public BundleManagementResource(final BundleManagementService bundleManagementService, ProcessingConfigurationManager configurationManager, IlluminateStatusService illuminateStatusService) {
    this.bundleManagementService = bundleManagementService;
    this.configurationManager = configurationManager;
    this.illuminateStatusService = illuminateStatusService;
  }

  /**
   * Multipart upload that overrides the class-level JSON media types. Both parameters bind the
   * same "file" part, one as its byte stream and one as its content-disposition, whose file name
   * goes to the service. The uploaded bundle's version is the plain-text response.
   */
  @POST
  @Timed
  @ApiOperation("Upload Illuminate bundle")
  @Consumes({MediaType.MULTIPART_FORM_DATA})
  @Produces({MediaType.TEXT_PLAIN})
  @Path("/upload")
  @RequiresPermissions(ILLUMINATE_BUNDLE_UPLOAD)
  @AuditEvent(type = "illuminate_bundle_management:bundle:upload")
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public String upload(@FormDataParam("file") InputStream fileInputStream,
                       @FormDataParam("file") FormDataContentDisposition fileDetails) {
    try {
      return bundleManagementService.upload(fileDetails.getFileName(), fileInputStream).version();
    } catch (BundleOperationException e) {
      throw new ForbiddenException(e.getMessage(), e);
    }
  }

  /**
   * Deletion is gated by the upload permission, as the permission set has no separate delete
   * entry.
   */
  @DELETE
  @Timed
  @ApiOperation(value = "Delete a disabled Illuminate bundle")
  @Path("/{version}")
  @ApiResponses(value = {
    @ApiResponse(code = 400, message = "Enabled bundles cannot be deleted"),
    @ApiResponse(code = 403, message = "Illuminate bundle management from the UI is disabled while in Development Mode"),
    @ApiResponse(code = 404, message = "The specified bundle version does not exist")
  })
  @RequiresPermissions(ILLUMINATE_BUNDLE_UPLOAD)
  @AuditEvent(type = "illuminate_bundle_management:bundle:delete")
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public void delete(@ApiParam(name = "version", required = true) @PathParam("version") String version) {
    // Each failure gets its own status: a missing version gives 404, an enabled bundle gives 400
    // and any other BundleOperationException gives 403. The narrower catches sit above the
    // BundleOperationException one, which Java requires if they are its subtypes.
    try {
      bundleManagementService.delete(version);
    } catch (BundleNotFoundException e) {
      throw new NotFoundException(e);
    } catch (BundleEnabledException e) {
      throw new BadRequestException(e);
    } catch (BundleOperationException e) {
      throw new ForbiddenException(e.getMessage(), e);
    }
  }

  /**
   * Returns the managed bundle records straight from the service, serialized as JSON.
   */
  @GET
  @Timed
  @ApiOperation("List all Illuminate bundles")
  @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public List<BundleRecord> listBundles() {
    return bundleManagementService.listManagedBundles();
  }

  @GET
  @Timed
  @Path("/{version}/packs")
  @ApiOperation("List all or search bundle packs")
  @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public List<PackRecord> listPacks(
    @ApiParam(name = "version", required = true) @PathParam("version") String version,
    @ApiParam(name = "query") @QueryParam("query") String query) {
    // An IllegalArgumentException from the search is reported as 404 with the same message. The
    // query passes through unchanged and is null when the parameter is omitted.
    try {
      return bundleManagementService.searchBundlePacksByVersion(version, query);
    } catch (IllegalArgumentException ir) {
      throw new NotFoundException(ir.getMessage(), ir);
    }
  }

  @POST
  @Timed
  @Path("/{version}")
  @ApiOperation("Enable bundle")
  @RequiresPermissions(ILLUMINATE_BUNDLE_ENABLE)
  @AuditEvent(type = "illuminate_bundle_management:bundle:enable")
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public void enableBundle(
    @ApiParam(name = "version", required = true) @PathParam("version") String version,
    @SuppressWarnings("unused") EnableBundleRequest request, @Context HttpHeaders httpHeaders) {
    // The token lookup sits inside the try, but only BundleOperationException is caught, so a
    // missing token still surfaces as Shiro's UnauthorizedException. The request body is bound but
    // not read; only the path version is used.
    try {
      final String authorizationToken = getAuthorizationToken(httpHeaders);
      bundleManagementService.enableBundle(version, authorizationToken, getUser());
    } catch (BundleOperationException e) {
      throw new ForbiddenException(e.getMessage(), e);
    }
  }

  @POST
  @Timed
  @Path("/{version}/packs")
  @ApiOperation("Enable Spotlight packs")
  @RequiresPermissions(ILLUMINATE_BUNDLE_INSTALL)
  @AuditEvent(type = "illuminate_bundle_management:bundle:install")
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public List<PackRecord> managePacks(
    @ApiParam(name = "version", required = true) @PathParam("version") String version,
    @ApiParam(name = "request", required = true) InstallBundleRequest request, @Context HttpHeaders httpHeaders) {
    // The token is read before the try and before any change, so a request without one fails with
    // UnauthorizedException without installing or uninstalling anything.
    final String authorizationToken = getAuthorizationToken(httpHeaders);

    try {
      // The enabled flag chooses between installing and uninstalling the listed processing and
      // spotlight pack ids; only installation records the acting user.
      if (request.enabled) {
        bundleManagementService.installPacksForBundle(version, request.processingPackIds, request.spotlightPackIds, authorizationToken, getUser());
      } else {
        bundleManagementService.uninstallPacksForBundle(version, request.processingPackIds, request.spotlightPackIds, authorizationToken);
      }
      // After the change, returns the version's full pack list by reusing listPacks with an empty
      // query, so an IllegalArgumentException there becomes 404, not 403.
      return listPacks(version, "");
    } catch (BundleOperationException e) {
      throw new ForbiddenException(e.getMessage(), e);
    }
  }

  /**
   * Pulls the caller's token from the request headers through ProxiedResource and refuses the call
   * with Shiro's UnauthorizedException when none is found, so service calls never receive a null
   * token.
   */
  private String getAuthorizationToken(HttpHeaders httpHeaders) throws UnauthorizedException {
    final String token = ProxiedResource.authenticationToken(httpHeaders);
    if (token == null) {
      throw new UnauthorizedException("An authorization token is required.");
    } else {
      return token;
    }
  }

  /**
   * Falls back to "unknown" when no current user is resolved, so the service always gets a
   * non-null name.
   */
  private String getUser() {
    final User user = getCurrentUser();
    return user == null ? "unknown" : user.getName();
  }

  /**
   * Runs under the install permission and delegates entirely to the configuration manager's
   * restart.
   */
  @POST
  @Timed
  @Path("/processing_restart")
  @ApiOperation("Reload and restart Illuminate processing on the current node.")
  @RequiresPermissions(ILLUMINATE_BUNDLE_INSTALL)
  @AuditEvent(type = "illuminate_bundle_management:processing:restart")
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public void restartProcessing() {
    configurationManager.restart();
  }

  /**
   * Returns whatever the status service reports, gated by the read permission only.
   */
  @GET
  @Path("/status")
  @ApiOperation("Get the status of deprecated and current Illuminate installations")
  @RequiresPermissions(ILLUMINATE_BUNDLE_READ)
  @RequiresLicense(message = LICENSE_NOT_FOUND_ERROR, subject = "/license/enterprise/illuminate")
  public IlluminateStatus getStatus() {
    return illuminateStatusService.getIlluminateStatus();
  }
}
