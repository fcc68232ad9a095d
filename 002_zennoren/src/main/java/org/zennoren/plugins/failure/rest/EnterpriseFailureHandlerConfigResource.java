/*
 * Exposes the cluster-wide failure handling config over REST. GET returns what the config service
 * reads, and PUT passes the body to the service and returns its result. Each method needs its own
 * permission, and only PUT records an audit event.
 */
package org.zennoren.plugins.failure.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.failure.audit.EnterpriseFailureHandlerAuditEventTypes;
import org.zennoren.plugins.failure.config.EnterpriseFailureHandlerConfig;
import org.zennoren.plugins.failure.config.EnterpriseFailureHandlerConfigService;

/**
 * JSON is both produced and consumed, so a PUT body must be sent as application/json.
 */
@Api(value = "Enterprise/FailureHandler", description = "Failure handling configuration")
@Path("/failure_handling/config")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class EnterpriseFailureHandlerConfigResource extends RestResource implements PluginRestResource {
    private final EnterpriseFailureHandlerConfigService configService;

    @Inject
    public EnterpriseFailureHandlerConfigResource(EnterpriseFailureHandlerConfigService configService) {
        this.configService = configService;
    }

    @GET
    @ApiOperation("Get the failure handling configuration")
    @RequiresPermissions(EnterpriseFailureHandlerRestPermissions.FAILURE_HANDLER_CONFIG_READ)
    public EnterpriseFailureHandlerConfig get() {
        return configService.read();
    }

    @PUT
    @ApiOperation("Update the failure handling configuration")
    @AuditEvent(type = EnterpriseFailureHandlerAuditEventTypes.CONFIG_UPDATE)
    @RequiresPermissions(EnterpriseFailureHandlerRestPermissions.FAILURE_HANDLER_CONFIG_EDIT)
    public EnterpriseFailureHandlerConfig update(@NotNull EnterpriseFailureHandlerConfig config) {
        return configService.update(config);
    }
}
