/*
 * REST resource under "theme" that reads, saves and deletes the stored UI theme overrides as a
 * single map. Each endpoint needs authentication plus the read or update permission and passes
 * checkEnterpriseLicense before calling ThemeOverrideDataService, so without a valid license every
 * call fails with 402. Saving passes the current user's name and turns a
 * CustomizationStorageException into a 500 response. Save and delete are audited, while reads are
 * not.
 */
package org.zennoren.plugins.customization.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.customization.audit.CustomizationAuditEventTypes;
import org.zennoren.plugins.customization.license.CustomizationLicenseCheck;
import org.zennoren.plugins.customization.permissions.CustomizationRestPermissions;
import org.zennoren.plugins.customization.storage.CustomizationStorageException;
import org.zennoren.plugins.customization.storage.ThemeOverrideDataService;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.audit.jersey.NoAuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "Customization/Theme", description = "Manage UI theme overrides", tags = {"cloud"})
@RequiresAuthentication
@Path("theme")
@Produces(MediaType.APPLICATION_JSON)
public class ThemeResource extends RestResource implements PluginRestResource {

    public static Logger LOG = LoggerFactory.getLogger(ThemeResource.class);

    private static final String LICENSE_ERROR_MESSAGE = "A valid Enterprise license is required in order to use the Theme Customizer";
    // 402 is the HTTP Payment Required status, used for every license failure in this resource.
    private static final int LICENSE_ERROR_STATUS = 402;

    private final CustomizationLicenseCheck licenseChecker;
    private final ThemeOverrideDataService themeOverrideDataService;

    @Inject
    public ThemeResource(CustomizationLicenseCheck licenseChecker, ThemeOverrideDataService themeOverrideDataService) {
        this.licenseChecker = licenseChecker;
        this.themeOverrideDataService = themeOverrideDataService;
    }

    @ApiOperation(value = "Get existing theme overrides")
    @GET
    @RequiresPermissions(CustomizationRestPermissions.THEME_OVERRIDES_READ)
    @NoAuditEvent("No audit for read-only usage")
    public Map<String, Object> getThemeOverrides() {
        // The license check runs before the read, so no override data leaves an unlicensed server.
        checkEnterpriseLicense();
        return themeOverrideDataService.get();
    }

    // POST hands the whole request map to the service's save method and returns the map save gives
    // back as the response body.
    @ApiOperation(value = "Update existing theme overrides")
    @POST
    @RequiresPermissions(CustomizationRestPermissions.THEME_OVERRIDES_UPDATE)
    @AuditEvent(type = CustomizationAuditEventTypes.THEME_OVERRIDES_UPDATE)
    public Map<String, Object> updateThemeOverrides(@Context HttpHeaders headers, @ApiParam(name = "overrides") Map<String, Object> overrideData) {
        checkEnterpriseLicense();
        // Fetched only after the license check passes, and passed to save together with the
        // override data.
        final String user = getCurrentUser().getName();
        try {
            return themeOverrideDataService.save(overrideData, user);
        } catch (CustomizationStorageException ex) {
            // Storage failures become a 500 response carrying the exception's message.
            throw new WebApplicationException(ex.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Deleting needs the update permission, since no separate delete permission exists, and is
    // audited under its own delete type.
    @ApiOperation(value = "Delete existing theme overrides")
    @DELETE
    @RequiresPermissions(CustomizationRestPermissions.THEME_OVERRIDES_UPDATE)
    @AuditEvent(type = CustomizationAuditEventTypes.THEME_OVERRIDES_DELETE)
    public int deleteThemeOverrides() {
        checkEnterpriseLicense();
        // The int from the service's delete is returned directly as the response body.
        return themeOverrideDataService.delete();
    }

    // Returns on a valid license and otherwise throws, which JAX-RS turns into a 402 response
    // carrying the Theme Customizer message.
    private void checkEnterpriseLicense() {
        if (licenseChecker.isValid()) {
            return;
        }
        throw new WebApplicationException(LICENSE_ERROR_MESSAGE,LICENSE_ERROR_STATUS);
    }
}
