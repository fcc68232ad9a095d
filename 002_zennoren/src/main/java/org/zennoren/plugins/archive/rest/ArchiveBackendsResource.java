/*
 * REST endpoints for archive backend records: paged listing with title search, fetch, create,
 * update and delete. Reads need the config read permission and writes the config update
 * permission. Create and update both run validate, which checks the shape of the request and then
 * delegates to the type's validator; a failed ValidationResult is itself returned as the 400 body.
 * Writes go through save, which turns database write errors into a 400 about the title, and delete
 * refuses the backend that the archive config currently uses.
 */
package org.zennoren.plugins.archive.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoWriteException;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.bson.types.ObjectId;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.shared.rest.resources.RestResource;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.metadata.db.PaginatedList;
import org.zennoren.plugins.archive.validation.BackendSettingsValidator;

/**
 * Manages archive backends. Settings are checked by the validator of their type; an update keeps
 * or drops a stored S3 secret as its keep/delete marker says.
 */
@Path("/archives/backends")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ArchiveBackendsResource extends RestResource implements PluginRestResource {
    private final ArchiveBackendService backendService;
    private final Set<BackendSettingsValidator> validators;
    private final ArchiveConfigProvider archiveConfigProvider;

    @Inject
    public ArchiveBackendsResource(ArchiveBackendService backendService, Set<BackendSettingsValidator> validators,
                                   ArchiveConfigProvider archiveConfigProvider) {
        this.backendService = backendService;
        this.validators = validators;
        this.archiveConfigProvider = archiveConfigProvider;
    }

    @GET
    public Map<String, Object> list(@QueryParam("page") @DefaultValue("1") int page,
                                    @QueryParam("per_page") @DefaultValue("50") int perPage,
                                    @QueryParam("query") @DefaultValue("") String query) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_READ);
        // A blank query lists every backend. Otherwise the text is quoted so regex characters
        // match literally, and it is matched case-insensitively anywhere in the title: query "a.b"
        // matches a title containing "A.B" but not "axb".
        final DBQuery.Query dbQuery = query.isBlank() ? DBQuery.empty()
                : DBQuery.regex(ArchiveBackendConfig.FIELD_TITLE, Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE));
        // Results are sorted by title ascending, so paging is stable by title.
        final PaginatedList<ArchiveBackendConfig> backends = backendService.findPaginated(dbQuery,
                DBSort.asc(ArchiveBackendConfig.FIELD_TITLE), page, perPage);
        // page and per_page are echoed as received; total comes from the service's pagination and
        // counts all matches, not just this page.
        return Map.of("backends", backends.delegate(), "total", backends.pagination().total(), "page", page, "per_page", perPage);
    }

    @GET
    @Path("/{id}")
    public ArchiveBackendConfig get(@PathParam("id") String id) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_READ);
        return load(id);
    }

    @POST
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_BACKEND_CREATE)
    public Response create(ArchiveBackendConfig config) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_UPDATE);
        // Passing null as the old config tells the type validator there are no stored settings to
        // compare against or carry over.
        final ValidationResult result = validate(config, null);
        if (result.failed()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
        }
        // Any id sent in the body is discarded, so the record gets its id from the save rather
        // than from the client.
        return Response.ok(save(null, config.toBuilder().id(null).build())).build();
    }

    @PUT
    @Path("/{id}")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_BACKEND_UPDATE)
    public Response update(@PathParam("id") String id, ArchiveBackendConfig config) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_UPDATE);
        // Loading first turns an unknown or malformed id into a 404 before validation, and
        // provides the stored settings that the type check and validator compare against.
        final ArchiveBackendConfig old = load(id);
        final ValidationResult result = validate(config, old);
        if (result.failed()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
        }
        // The path id replaces any id in the body, so the body cannot point the update at another
        // record.
        return Response.ok(save(old, config.toBuilder().id(id).build())).build();
    }

    @DELETE
    @Path("/{id}")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_BACKEND_DELETE)
    public void delete(@PathParam("id") String id) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CONFIG_UPDATE);
        // Called for its 404 on an unknown or malformed id before the in-use check.
        load(id);
        // The archive config is read at request time; the backend it names cannot be deleted until
        // the config names another one or none.
        if (id.equals(archiveConfigProvider.get().backendId())) {
            throw new BadRequestException("Archive backend <" + id + "> is in use by the archive configuration");
        }
        backendService.delete(id);
    }

    private ArchiveBackendConfig load(String id) {
        // A string that is not a valid ObjectId gets the same 404 as an unknown id, so the service
        // is only queried with well-formed ids.
        if (!ObjectId.isValid(id)) {
            throw new NotFoundException("Archive backend <" + id + "> not found");
        }
        return backendService.get(id).orElseThrow(() -> new NotFoundException("Archive backend <" + id + "> not found"));
    }

    private ArchiveBackendConfig save(ArchiveBackendConfig old, ArchiveBackendConfig config) {
        // Both DuplicateKeyException and MongoWriteException from the service become a 400 that
        // reports the title as already taken.
        try {
            return backendService.save(old, config);
        } catch (DuplicateKeyException | MongoWriteException e) {
            throw new BadRequestException("An archive backend titled <" + config.title() + "> exists already");
        }
    }

    private ValidationResult validate(ArchiveBackendConfig config, ArchiveBackendConfig old) {
        // These structural checks run in order and return at the first failure, so each produces a
        // result with a single error. Only a request that passes all of them reaches a type
        // validator.
        if (config == null || config.settings() == null) {
            return new ValidationResult().addError("settings", "Missing backend settings");
        }
        if (config.title().isBlank()) {
            return new ValidationResult().addError(ArchiveBackendConfig.FIELD_TITLE, "Title must not be empty");
        }
        // On update the settings type must equal the stored one; for example, changing a file
        // system backend's settings to another type fails here before any validator runs.
        if (old != null && !old.settings().type().equals(config.settings().type())) {
            return new ValidationResult().addError("type", "Backend type cannot be modified!");
        }
        // The first validator whose supportedTypes contains the type decides; the Set gives no
        // order, so exactly one validator per type is expected. The old settings are passed on
        // update so the validator can handle a stored secret. A type no validator claims gives a
        // 400.
        return validators.stream()
                .filter(v -> v.supportedTypes().contains(config.settings().type()))
                .findFirst()
                .map(v -> v.validate(config.settings(), old == null ? null : old.settings()))
                .orElseGet(() -> new ValidationResult().addError("type", "Unsupported backend type: " + config.settings().type()));
    }
}
