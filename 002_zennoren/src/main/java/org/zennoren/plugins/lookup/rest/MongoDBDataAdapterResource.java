/*
 * REST endpoints under lookup/adapters/mongodb that list, create, update and delete the entries of
 * a MongoDB lookup data adapter, and that report its stats. Every handler first checks a
 * permission scoped to the adapter id and then hands the work to MongoDBDataAdapterService. Only
 * create also asks DBDataAdapterService to confirm that the adapter exists and has a MongoDB
 * config. Parse, lookup and duplicate-key failures become 400 responses and other storage failures
 * become 500. The write and delete handlers are license-gated and emit audit events.
 */
package org.zennoren.plugins.lookup.rest;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.mongodb.DuplicateKeyException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.lookup.adapters.MongoDBDataAdapter;
import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;
import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterStats;
import org.zennoren.plugins.lookup.service.MongoDBDataAdapterService;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.search.SearchQuery;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "MongoDBDataAdapter", description = "Manage MongoDB lookup table data adapter", tags = {"cloud"})
@Path("lookup/adapters/mongodb")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class MongoDBDataAdapterResource extends RestResource implements PluginRestResource {
    private static final Logger LOG = LoggerFactory.getLogger(MongoDBDataAdapterResource.class);

    // Maps the field names accepted in search queries to the stored field names; for example, a
    // query of dataAdapterId:abc is matched against data_adapter_id.
    private static final ImmutableMap<String, SearchQueryField> SEARCH_FIELD_MAPPING = ImmutableMap.<String, SearchQueryField>builder()
            .put("id", SearchQueryField.create("id"))
            .put("dataAdapterId", SearchQueryField.create("data_adapter_id"))
            .put("key", SearchQueryField.create("key"))
            .build();

    private final MongoDBDataAdapterService mongoDBDataAdapterEntryService;
    private final DBDataAdapterService dbDataAdapterService;
    private final SearchQueryParser searchQueryParser;

    @Inject
    public MongoDBDataAdapterResource(MongoDBDataAdapterService mongoDBDataAdapterEntryService,
                                      DBDataAdapterService dbDataAdapterService) {
        // "key" is passed to the parser as its default field, and the parser uses the mapping
        // above for named fields.
        this.searchQueryParser = new SearchQueryParser("key", SEARCH_FIELD_MAPPING);
        this.mongoDBDataAdapterEntryService = mongoDBDataAdapterEntryService;
        this.dbDataAdapterService = dbDataAdapterService;
    }

    @GET
    @Timed
    @ApiOperation(value = "List all entries of a MongoDB data adapter")
    @Path("/{adapterId}")
    public PaginatedResponse<MongoDBDataAdapterEntry> get(@ApiParam(name = "adapterId") @PathParam("adapterId") String adapterId,
                                                          @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                          @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("50") int perPage,
                                                          @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "id,title,created_at")
                                                          @DefaultValue("key") @QueryParam("sort") String sortField,
                                                          @ApiParam(name = "order", value = "The sort direction", allowableValues = "asc, desc")
                                                          @DefaultValue("asc") @QueryParam("order") String order,
                                                          @ApiParam(name = "query") @QueryParam("query") String query) {
        // Listing entries requires the edit permission, whereas stats needs only read.
        checkPermission("lookuptables:edit", adapterId);

        try {
            // An IllegalArgumentException from parsing the query or from the search is turned into
            // a 400 by the catch below.
            final SearchQuery searchQuery = searchQueryParser.parse(query);
            final PaginatedList<MongoDBDataAdapterEntry> result = mongoDBDataAdapterEntryService.searchPaginated(
                    searchQuery,
                    adapterId,
                    order,
                    sortField,
                    page, perPage
            );
            // The page is returned under the JSON key "entries", and the raw query string is
            // echoed back.
            return PaginatedResponse.create("entries", result, query);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    @POST
    @Path("/{adapterId}")
    @ApiOperation(value = "Create a MongoDB lookup entry")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "Invalid MongoDB data adapter payload."),
            @ApiResponse(code = 402, message = "No valid license found")
    })
    @AuditEvent(type = "lookup:mongodb_data_adapter_entry:create")
    @RequiresLicense(
            message = "Couldn't create new entry, no valid license found!",
            subject = "/license/enterprise/lookuptable"
    )
    public MongoDBDataAdapterEntry create(@ApiParam(name = "adapterId") @PathParam("adapterId") @NotBlank String adapterId,
                                          @ApiParam(name = "JSON Body", required = true) @Valid MongoDBDataAdapterEntry body) {
        checkPermission("lookuptables:edit", adapterId);

        // An unknown adapter id is reported as a 400, not a 404.
        final DataAdapterDto adapterDto = dbDataAdapterService.get(adapterId)
                .orElseThrow(() -> new BadRequestException(StringUtils.f("Unable to find data adapter with ID: <%s>", adapterId)));

        final String key = body.key();
        MongoDBDataAdapterEntry.Builder entryBuilder = body.toBuilder();

        // Entries can only be added to adapters whose config is the MongoDB config; any other type
        // falls through to the 400 in the else branch.
        if (adapterDto.config() instanceof MongoDBDataAdapter.Config) {
            final MongoDBDataAdapter.Config config = (MongoDBDataAdapter.Config) adapterDto.config();
            // The CIDR check runs only for adapters configured for CIDR lookup. It receives the
            // same builder that is later built and saved. Its BadRequestException is thrown
            // outside the try block, so it stays a 400.
            if (config.isCidrLookup() && !mongoDBDataAdapterEntryService.isValidCIDRAddress(key, entryBuilder)) {
                throw new BadRequestException(StringUtils.f("Key <%s> is not a valid CIDR address to use in a CIDR lookup data adapter", key));
            }
            //Set ttl
            try {
                // The adapter id from the path replaces any id in the body, so the saved entry
                // always belongs to the adapter in the URL.
                return mongoDBDataAdapterEntryService.saveWithTtl(entryBuilder.dataAdapterId(adapterId).build());
            } catch (DuplicateKeyException e) {
                throw new BadRequestException(StringUtils.f("Key <%s> already exists for data adapter <%s>", key, adapterId));
            } catch (Exception e) {
                // The message of the innermost cause is sent, not the message of the wrapper
                // exception.
                throw new InternalServerErrorException(Throwables.getRootCause(e).getMessage());
            }
        } else {
            throw new BadRequestException(StringUtils.f("Data adapter <%s> is not a MongoDB data adapter", adapterId));
        }
    }

    @PUT
    @Path("/{adapterId}/{entryId}")
    @ApiOperation(value = "Update a MongoDB lookup entry")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "Invalid MongoDB data adapter payload."),
            @ApiResponse(code = 402, message = "No valid license found")
    })
    @AuditEvent(type = "lookup:mongodb_data_adapter_entry:update")
    @RequiresLicense(
            message = "Couldn't update entry, no valid license found!",
            subject = "/license/enterprise/lookuptable"
    )
    public MongoDBDataAdapterEntry update(@ApiParam(name = "adapterId", required = true) @PathParam("adapterId") @NotBlank String adapterId,
                                          @ApiParam(name = "entryId", required = true) @PathParam("entryId") @NotBlank String entryId,
                                          @ApiParam(name = "JSON Body", required = true) @Valid MongoDBDataAdapterEntry body) {
        checkPermission("lookuptables:edit", adapterId);

        try {
            // Unlike create, this path neither looks up the adapter nor validates CIDR keys. It
            // only forces the path adapter id onto the entry before passing it to the service
            // together with the entry id.
            return mongoDBDataAdapterEntryService.update(adapterId, entryId, body.toBuilder().dataAdapterId(adapterId).build());
        } catch (DuplicateKeyException e) {
            throw new BadRequestException("Key <" + body.key() + "> already exists for data adapter <" + adapterId + ">");
        } catch (Exception e) {
            // Here the message of the caught exception itself is used, whereas create reports the
            // root cause.
            throw new InternalServerErrorException(e.getMessage());
        }
    }

    @DELETE
    @Path("/{adapterId}/{entryId}")
    @ApiOperation(value = "Delete a MongoDB data adapter entry")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Entry not found.")
    })
    @AuditEvent(type = "lookup:mongodb_data_adapter_entry:delete")
    @RequiresLicense(
            message = "Couldn't delete entry, no valid license found!",
            subject = "/license/enterprise/lookuptable"
    )
    public void delete(@ApiParam(name = "adapterId", required = true) @PathParam("adapterId") @NotBlank String adapterId,
                       @ApiParam(name = "entryId", required = true) @PathParam("entryId") @NotBlank String entryId) {
        checkPermission("lookuptables:edit", adapterId);

        // Both ids are passed so that an entry id can only be deleted within the adapter named in
        // the path. Nothing is returned, so the response has no body.
        mongoDBDataAdapterEntryService.deleteByAdapterIdAndEntryId(adapterId, entryId);
    }

    @DELETE
    @Path("/{adapterId}")
    @ApiOperation(value = "Delete all entries for this MongoDB data adapter")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Entry not found.")
    })
    @AuditEvent(type = "lookup:mongodb_data_adapter_entries:delete")
    @RequiresLicense(
            message = "Couldn't delete entries, no valid license found!",
            subject = "/license/enterprise/lookuptable"
    )
    public void deleteAllByDataAdapterId(@ApiParam(name = "adapterId", required = true) @PathParam("adapterId") @NotBlank String adapterId) {
        checkPermission("lookuptables:edit", adapterId);

        // Removes every entry stored for this adapter; the adapter definition itself is not
        // touched here.
        mongoDBDataAdapterEntryService.deleteAllByAdapterId(adapterId);
    }

    @GET
    @Path("/stats/{adapterId}")
    @ApiOperation(value = "Get stats for data adapter")
    public MongoDBDataAdapterStats stats(final @ApiParam(name = "adapterId", required = true) @PathParam("adapterId") @NotBlank String adapterId) {
        // Reading stats only needs the read permission, unlike every other endpoint in this
        // resource.
        checkPermission("lookuptables:read", adapterId);

        return mongoDBDataAdapterEntryService.stats(adapterId);
    }

}
