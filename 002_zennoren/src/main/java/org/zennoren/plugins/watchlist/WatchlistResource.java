/*
 * Exposes the watchlist over REST under the path watchlist, with JSON in and out and
 * authentication required for every call. add and remove each accept exactly one value for a given
 * type, delegate to WatchlistService and turn any returned error into an HTTP exception through
 * throwError. checkFieldValues forwards a CheckFieldsRequest and returns the service's response.
 * add and remove are audited and need the edit or delete permission respectively, while all three
 * endpoints carry a license requirement.
 */
package org.zennoren.plugins.watchlist;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.watchlist.rest.CheckFieldsRequest;
import org.zennoren.plugins.watchlist.rest.CheckFieldsResponse;
import org.zennoren.plugins.watchlist.rest.WatchlistRequest;
import org.zennoren.plugins.watchlist.results.CheckFieldsResult;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.audit.jersey.NoAuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "Watchlist", description = "Watchlist lookup/management", tags = {"cloud"})
@Path("watchlist")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class WatchlistResource extends RestResource implements PluginRestResource {

    private final Logger LOG = LoggerFactory.getLogger(WatchlistResource.class);
    private final WatchlistService watchlistService;

    @Inject
    public WatchlistResource(WatchlistService watchlistService) {
        this.watchlistService = watchlistService;
    }

    // Maps a service error to a JAX-RS exception: both not-found kinds become 404 carrying only
    // the service message, and ERROR becomes 400 with the caller's suffix appended. An ErrorType
    // without a branch here would return without throwing, and the caller would then finish
    // normally.
    private void throwError(WatchlistResultError error, WatchlistType type, String additionalErrorMessage) {
        if (error.errorType().equals(WatchlistResultError.ErrorType.WATCHLIST_NOT_FOUND)) {
            throw new NotFoundException(error.message());
        }
        if (error.errorType().equals(WatchlistResultError.ErrorType.TYPE_NOT_FOUND)) {
            throw new NotFoundException(error.message());
        }
        if (error.errorType().equals(WatchlistResultError.ErrorType.ERROR)) {
            // Example: unknownError carries "An error occurred: ", so after add fails the client
            // sees "An error occurred: Adding to watchlist '<type>' was not successful."
            throw new BadRequestException(error.message() + additionalErrorMessage);
        }
    }

    @POST
    @ApiOperation("Adds an item to the watchlist")
    @ApiResponses(value = {
            @ApiResponse(code = 402, message = "No valid license found"),
            @ApiResponse(code = 400, message = "Value to add is missing"),
            @ApiResponse(code = 400, message = "Only single value allowed")
    })
    @AuditEvent(type = WatchlistAuditEventTypes.WATCHLIST_ENTRY_ADD)
    @RequiresPermissions("watchlist:edit")
    @RequiresLicense(message = "Couldn't add entry, no valid license found!", subject = "/license/security")
    @Path("/add")
    public void add(@ApiParam(name = "request", required = true) @NotNull WatchlistRequest request) {
        // Exactly one value is accepted. An empty list gives 400 here and two or more give 400
        // below, both before the service is called, so a rejected request never touches the
        // watchlist.
        if (request.values().size() == 0) {
            throw new BadRequestException("Value to add is missing");
        }
        if (request.values().size() > 1) {
            throw new BadRequestException("Only single value allowed");
        }
        // Only the error side of the service result is examined; when it is empty the void method
        // completes and JAX-RS answers with an empty 204 response.
        watchlistService.add(request.type(), request.values().get(0)).error().ifPresent(result -> {
            throwError(result, request.type(), "Adding to watchlist '" + request.type().getType() + "' was not successful.");
        });
    }

    @POST
    @ApiOperation("Remove an item from the watchlist")
    @ApiResponses(value = {
            @ApiResponse(code = 402, message = "No valid license found"),
            @ApiResponse(code = 400, message = "Value to remove is missing"),
            @ApiResponse(code = 400, message = "Only single value allowed")
    })
    @AuditEvent(type = WatchlistAuditEventTypes.WATCHLIST_ENTRY_REMOVE)
    @RequiresPermissions("watchlist:delete")
    @RequiresLicense(message = "Couldn't delete entry, no valid license found!", subject = "/license/security")
    @Path("/remove")
    public void remove(@ApiParam(name = "request", required = true) @NotNull WatchlistRequest request) {
        // Same single-value rule as add; only the audit type, the required permission and the
        // messages differ.
        if (request.values().size() == 0) {
            throw new BadRequestException("Value to remove is missing");
        }
        if (request.values().size() > 1) {
            throw new BadRequestException("Only single value allowed");
        }
        // The deleting suffix only reaches the client for the ERROR kind, since the not-found
        // kinds use the service message alone.
        watchlistService.remove(request.type(), request.values().get(0)).error().ifPresent(result -> {
            throwError(result, request.type(), "Deleting from watchlist '" + request.type().getType() + "' was not successful.");
        });
    }

    @POST
    @Path("/checkFieldValues")
    @ApiOperation("Query a watchlist for the existence of values")
    @RequiresLicense(message = "Couldn't check values, no valid license found!", subject = "/license/security")
    @NoAuditEvent("This is not changing any data")
    public CheckFieldsResponse checkValues(@ApiParam(name = "JSON body", required = true) CheckFieldsRequest request) {
        // Unlike add and remove, this endpoint has no permission annotation and no size check; the
        // three optional maps go to the service unchanged.
        CheckFieldsResult result = watchlistService.checkFields(request);
        result.error().ifPresent(error -> {
            // The type comes from the error itself and may be null; string concatenation then
            // yields "null" in the suffix, which the client only sees for the ERROR kind.
            throwError(error, error.type(), "Querying from watchlist '" + error.type() + "' was not successful.");
        });
        // Reached when the service reported no error; result() supplies the response body.
        return result.result();
    }

}
