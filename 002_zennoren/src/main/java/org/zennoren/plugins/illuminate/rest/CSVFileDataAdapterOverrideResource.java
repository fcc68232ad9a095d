/*
 * REST endpoints under /overrides that list the installed CSV file data adapters, store override
 * values for one adapter and read them back, all through CSVFileDataAdapterOverrideService. Each
 * endpoint requires authentication, the bundle upload permission and a license check. Each wraps
 * any exception raised inside it into a 500 InternalServerErrorException with a fixed message, so
 * service failures of every kind reach callers as 500. Override values travel as
 * CSVFileDataAdapterOverrides, a JSON object whose overrides field maps strings to strings.
 */
package org.zennoren.plugins.illuminate.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.illuminate.processing.CSVFileDataAdapterOverrideService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Api(value = "Illuminate/CSVOverrides", description = "CSV Overrides")
@Path("/overrides")
@RequiresAuthentication
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class CSVFileDataAdapterOverrideResource extends RestResource implements PluginRestResource {

  private final CSVFileDataAdapterOverrideService overrideService;

  @Inject
  public CSVFileDataAdapterOverrideResource(CSVFileDataAdapterOverrideService overrideService) {
    this.overrideService = overrideService;
  }

  /**
   * Reuses the upload permission, like the other two endpoints here, rather than the read
   * permission.
   */
  @GET
  @ApiOperation("List all Illuminate CSV File Data Adapters that can be overridden")
  @RequiresPermissions(BundleManagementRestPermissions.ILLUMINATE_BUNDLE_UPLOAD)
  @RequiresLicense(message = "Could not list DataAdapters. A valid Enterprise license was not found.", subject = "/license/enterprise/illuminate")
  public Set<DataAdapterDto> listDataAdapters() {
    try {
      return overrideService.getInstalledDataAdapters();
    } catch (Exception e) {
      throw new InternalServerErrorException("Error retrieving data adapters", e);
    }
  }

  @POST
  @Path("/{dataAdapterId}")
  @ApiOperation("Provide override values for a specific Data Adapter")
  @ApiResponses(value = @ApiResponse(code = 500, message = "Unable to overwrite data adapter values"))
  @RequiresPermissions(BundleManagementRestPermissions.ILLUMINATE_BUNDLE_UPLOAD)
  @RequiresLicense(message = "Could not update DataAdapter override. A valid Enterprise license was not found.", subject = "/license/enterprise/illuminate")
  @AuditEvent(type = "data_adapter_overrides:data_adapter:override")
  public void setOverridesForDataAdapter(
    @ApiParam(name = "dataAdapterId", required = true) @PathParam("dataAdapterId") String dataAdapterId,
    @ApiParam(name = "overrides", required = true) CSVFileDataAdapterOverrides request
  ) {
    // The request body was built through the value type's builder, so its map is non-null here;
    // the map goes to the service as is.
    try {
      overrideService.setOverridesForDataAdapter(dataAdapterId, request.overrides());
    } catch (Exception e) {
      throw new InternalServerErrorException("Unable to overwrite data adapter values", e);
    }
  }

  @GET
  @Path("/{dataAdapterId}")
  @ApiOperation("Get override values for a specific Data Adapter")
  @ApiResponses(value = @ApiResponse(code = 500, message = "Error retrieving overrides"))
  @RequiresPermissions(BundleManagementRestPermissions.ILLUMINATE_BUNDLE_UPLOAD)
  @RequiresLicense(message = "Could not get DataAdapter overrides. A valid Enterprise license was not found.", subject = "/license/enterprise/illuminate")
  public CSVFileDataAdapterOverrides getOverridesForAdapter(
    @ApiParam(name = "dataAdapterId", required = true) @PathParam("dataAdapterId") String dataAdapterId
  ) {
    // Wraps the service's map in the response object. If the service returns null, the builder's
    // NullPointerException ("Null overrides") is caught below and reported as a 500.
    try {
      return CSVFileDataAdapterOverrides.builder().overrides(overrideService.getOverridesForAdapter(dataAdapterId)).build();
    } catch (Exception e) {
      throw new InternalServerErrorException("Error retrieving overrides", e);
    }
  }
}
