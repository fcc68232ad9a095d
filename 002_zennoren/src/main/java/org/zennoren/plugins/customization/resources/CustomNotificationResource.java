/*
 * REST resource under "notifications" for listing, creating, reading, updating and deleting custom
 * notifications. Each endpoint requires authentication and either the read or the update
 * permission, then calls checkEnterpriseLicense before reaching CustomNotificationDataService, so
 * an unlicensed server answers 402 even to a permitted user. Create and update pass the current
 * user's name to the service and turn a CustomizationStorageException into a 500 response. Create,
 * update and delete are audited with the plugin's event types; the two reads are marked as not
 * audited.
 */
package org.zennoren.plugins.customization.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import javax.inject.Inject;
import javax.validation.constraints.NotEmpty;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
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
import org.zennoren.plugins.customization.storage.CustomNotificationDataService;
import org.zennoren.plugins.customization.storage.CustomNotificationDetails;
import org.zennoren.plugins.customization.storage.CustomizationStorageException;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.audit.jersey.NoAuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "Customization/Notifications", description = "Manage custom notifications", tags = {"cloud"})
@RequiresAuthentication
@Path("notifications")
@Produces(MediaType.APPLICATION_JSON)
public class CustomNotificationResource extends RestResource implements PluginRestResource {

    public static Logger LOG = LoggerFactory.getLogger(ThemeResource.class);

    private static final String LICENSE_ERROR_MESSAGE = "A valid Enterprise license is required in order to use custom notifications";
    // 402 is the HTTP Payment Required status; WebApplicationException takes it here as a plain
    // int.
    private static final int LICENSE_ERROR_STATUS = 402;

    private final CustomizationLicenseCheck licenseChecker;
    private final CustomNotificationDataService customNotificationDataService;

    @Inject
    public CustomNotificationResource(CustomizationLicenseCheck licenseChecker, CustomNotificationDataService customNotificationDataService) {
        this.licenseChecker = licenseChecker;
        this.customNotificationDataService = customNotificationDataService;
    }

    @ApiOperation(value = "Get all existing notifications")
    @GET
    @RequiresPermissions(CustomizationRestPermissions.CUSTOM_NOTIFICATION_READ)
    @NoAuditEvent("No audit for read-only usage")
    public Map<String, CustomNotificationDetails> getAllNotifications() {
        // The license check comes before the read, so an unlicensed call gets the 402 error and no
        // stored data.
        checkEnterpriseLicense();
        return customNotificationDataService.getAll();
    }

    // Requires the update permission and is audited under the notification update type, the same
    // type as edits.
    @ApiOperation(value = "Create a new notification")
    @POST
    @RequiresPermissions(CustomizationRestPermissions.CUSTOM_NOTIFICATION_UPDATE)
    @AuditEvent(type = CustomizationAuditEventTypes.CUSTOM_NOTIFICATION_UPDATE)
    public Response createNotification(@Context HttpHeaders headers, @ApiParam(name = "details") CustomNotificationDetails details) {
        checkEnterpriseLicense();
        // The user name is read only after the license check, so unlicensed calls never look up
        // the current user.
        final String user = getCurrentUser().getName();
        try {
            customNotificationDataService.create(details, user);
            // The response body is the same details object that was passed to create, not a value
            // returned by the service.
            return Response.ok().entity(details).build();
        } catch(CustomizationStorageException ex) {
            // Storage failures become a 500 response carrying the exception's message.
            throw new WebApplicationException(ex.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @ApiOperation(value = "Get a single notification")
    @GET
    @Path("{id}")
    @RequiresPermissions(CustomizationRestPermissions.CUSTOM_NOTIFICATION_READ)
    @NoAuditEvent("No audit for read-only usage")
    public CustomNotificationDetails getSingleNotification(@ApiParam(name = "id") @PathParam("id") @NotEmpty String id) {
        checkEnterpriseLicense();
        // Returns whatever getById yields for the id; this method adds no not-found handling of
        // its own.
        return customNotificationDataService.getById(id);
    }

    @ApiOperation(value = "Update an existing notification")
    @Path("{id}")
    @PUT
    @RequiresPermissions(CustomizationRestPermissions.CUSTOM_NOTIFICATION_UPDATE)
    @AuditEvent(type = CustomizationAuditEventTypes.CUSTOM_NOTIFICATION_UPDATE)
    public Response updateNotification(@Context HttpHeaders headers, @ApiParam(name = "id") @PathParam("id") @NotEmpty String id, @ApiParam(name = "details") CustomNotificationDetails details) {
        checkEnterpriseLicense();
        final String user = getCurrentUser().getName();
        try {
            // Unlike create, the body here is the object the service returns from update.
            final CustomNotificationDetails updated = customNotificationDataService.update(id, details, user);
            return Response.ok().entity(updated).build();
        } catch(CustomizationStorageException ex) {
            throw new WebApplicationException(ex.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // The path parameter is named notification-id rather than id, and deleteById's int result is
    // returned directly as the response body.
    @ApiOperation(value = "Delete an existing notifications")
    @DELETE
    @Path("{notification-id}")
    @RequiresPermissions(CustomizationRestPermissions.CUSTOM_NOTIFICATION_UPDATE)
    @AuditEvent(type = CustomizationAuditEventTypes.CUSTOM_NOTIFICATION_DELETE)
    public int deleteNotification(@PathParam("notification-id") String notificationId) {
        checkEnterpriseLicense();
        return customNotificationDataService.deleteById(notificationId);
    }

    // Shared guard called first by every endpoint: it returns on a valid license and otherwise
    // throws, and JAX-RS turns the exception into a 402 response with the message.
    private void checkEnterpriseLicense() {
        if (licenseChecker.isValid()) {
            return;
        }
        throw new WebApplicationException(LICENSE_ERROR_MESSAGE,LICENSE_ERROR_STATUS);
    }
}
