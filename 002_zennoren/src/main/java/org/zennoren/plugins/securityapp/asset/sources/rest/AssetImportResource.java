/*
 * REST endpoints that run an import with a stored mapping, or dry-run one, for the asset source
 * named in the path. Each call goes straight to AssetImportService and returns its
 * AssetImportResult as JSON. All three need ASSET_EDIT, an authenticated caller and a license.
 * Only the real import records an audit event.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.audit.jersey.NoAuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.asset.rest.AssetAuditEventTypes;
import org.zennoren.plugins.securityapp.asset.rest.AssetPermissions;
import org.zennoren.plugins.securityapp.asset.sources.AssetImportService;

/**
 * Runs an asset import of a stored mapping, or tests a stored or unsaved mapping (at most 10 results,
 * nothing saved).
 */
@Api(value = "SecurityApp/Assets/Sources/Import", description = "Run Asset Imports")
@Path("/assets/sources/{sourceId}/import")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class AssetImportResource extends RestResource implements PluginRestResource {
    /**
     * Carries out imports and test imports; this resource adds only routing, permissions and audit
     * marks.
     */
    private final AssetImportService importService;

    @Inject
    public AssetImportResource(AssetImportService importService) {
        this.importService = importService;
    }

    @POST
    @Path("/{importId}")
    @ApiOperation("Import assets with a stored import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.IMPORT_BACKEND_IMPORT)
    public AssetImportResult importAssets(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                                          @ApiParam(name = "importId", required = true) @PathParam("importId") String importId) {
        // This is the only endpoint here that changes data, which is why it alone records an audit
        // event.
        return importService.importAssets(sourceId, importId);
    }

    @GET
    @Path("/{importId}/test")
    @ApiOperation("Test a stored import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @NoAuditEvent("Test resource - doesn't change any data")
    public AssetImportResult testStored(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                                        @ApiParam(name = "importId", required = true) @PathParam("importId") String importId) {
        // A GET with the same path prefix as the POST import; the trailing /test and the HTTP
        // method keep the two apart.
        return importService.testImport(sourceId, importId);
    }

    /**
     * In JAX-RS, the literal path /test has more literal characters than /{importId}, so it wins.
     * A POST to .../import/test therefore reaches testNew and does not run importAssets with
     * importId "test".
     */
    @POST
    @Path("/test")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Test an unsaved import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @NoAuditEvent("Test resource - doesn't change any data")
    public AssetImportResult testNew(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                                     @ApiParam(name = "JSON Body") AssetImportTestRequest request) {
        // The mapping comes from the request body and not from storage, so it can be tried out
        // before it is saved.
        return importService.testImport(sourceId, request);
    }
}
