/*
 * Exposes REST endpoints for managing Git repositories of Sigma rules: adding a repository
 * (including a default one), listing repositories, browsing a repository's files, updating,
 * refreshing, bulk-importing rules, and deleting. Each endpoint checks its permission, then hands
 * the work to the injected GitRepositoryService and returns the service's result. Checked Git,
 * MongoDB and I/O exceptions are turned into HTTP errors. The bulk delete endpoint deletes the
 * repositories one by one and collects a success count, a failure count and the error messages.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.sigma.git.GitRepositoryService;
import org.zennoren.plugins.securityapp.sigma.git.SigmaRepoFile;
import org.zennoren.security.UserContext;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;

/**
 * The class-level annotations apply to every endpoint below, so each request must be authenticated
 * and must pass the security license check before its own permission check runs.
 */
@Api(value = "Sigma/Repositories", description = "Manage Sigma Rule Git Repositories")
@Path("/sigma/repositories")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class GitRepositoryResource extends RestResource implements PluginRestResource {
  /**
   * The only collaborator; this resource keeps no state of its own, so every request depends on
   * the service for storage and Git access.
   */
  private final GitRepositoryService repositoryService;

  @Inject
  public GitRepositoryResource(GitRepositoryService repositoryService) {
    this.repositoryService = repositoryService;
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @ApiOperation(value = "Add a new Git repository")
  @ApiResponses(value = {
          @ApiResponse(code = 400, message = "Unable to clone the requested repository"),
          @ApiResponse(code = 500, message = "Failed to save repository metadata")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_CREATE)
  @AuditEvent(type = "sigma:repository:create")
  public RepositoryCreateUpdateResponse create(@ApiParam(name = "Create Repo Request") CreateUpdateRepoRequest request) {
    // A GitAPIException is treated as a client problem (400), and MongoDB or file I/O failures as
    // server problems (500), matching the declared responses; unchecked exceptions from the
    // service pass through unchanged.
    try {
      return repositoryService.cloneRepository(request, false);
    } catch (GitAPIException e) {
      throw new BadRequestException(e);
    } catch (MongoException | IOException e) {
      throw new InternalServerErrorException(e);
    }
  }

  @PUT
  @Path("/default")
  @Consumes(MediaType.APPLICATION_JSON)
  @ApiOperation(value = "Add the default SigmaHQ Git repository")
  @ApiResponses(value = {
          @ApiResponse(code = 500, message = "Failed to save repository metadata")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_CREATE)
  @AuditEvent(type = "sigma:repository:createDefault")
  public RepositoryCreateUpdateResponse createDefault() {
    // Unlike create, a GitAPIException is also reported as 500 here, so this endpoint never
    // answers 400 for a Git failure.
    try {
      return repositoryService.cloneDefaultRepository();
    } catch (GitAPIException | MongoException | IOException e) {
      throw new InternalServerErrorException(e);
    }
  }

  @GET
  @Consumes(MediaType.APPLICATION_JSON)
  @ApiOperation(value = "List added Git repositories")
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_READ)
  public PaginatedResponse<GitRepositoryResponse> list(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                       @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                        @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                        @ApiParam(name = "sort",
                                                                  value = "The field to sort the result on",
                                                                  required = true,
                                                                  allowableValues = "name") @DefaultValue("name") @QueryParam("sort") String sort,
                                                        @ApiParam(name = "direction", value = "The sort direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {
    // The service takes the sort direction before the sort field, so the argument order differs
    // from the query parameter order; a bare GET with page=2 becomes findPaginated("", 2, 15,
    // "asc", "name").
    return repositoryService.findPaginated(query, page, perPage, order, sort);
  }

  @GET
  @Path("/{id}")
  @ApiOperation(value = "List rules in a repository directory")
  @ApiResponses(value = {
          @ApiResponse(code = 400, message = "Unable to clone the requested repository"),
          @ApiResponse(code = 404, message = "Could not find Sigma repository"),
          @ApiResponse(code = 500, message = "Failed to save repository metadata")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_READ)
  public List<SigmaRepoFile> getRulesFromRepo(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                                              @ApiParam(name = "path") @QueryParam("path") @DefaultValue("") String path,
                                              @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query) {
    // An empty query (the default) selects the plain directory listing; any other text switches to
    // the filtered listing. The path is passed on as given, and the empty default is handed to the
    // service unchanged.
    return query.isEmpty() ? repositoryService.getFilesInDirectory(id, path) : repositoryService.getFilteredFilesInDirectory(id, path, query);
  }

  @PUT
  @Path("/{id}")
  @ApiOperation(value = "Update an existing repository")
  @ApiResponses(value = {
          @ApiResponse(code = 400, message = "Unable to clone the requested repository"),
          @ApiResponse(code = 404, message = "Could not find Sigma repository"),
          @ApiResponse(code = 500, message = "Failed to save repository metadata")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_EDIT)
  @AuditEvent(type = "sigma:repository:update")
  public RepositoryCreateUpdateResponse updateRepo(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                                                   @ApiParam(name = "Update Repo Request") CreateUpdateRepoRequest request) {
    // Errors are mapped to HTTP statuses the same way as in create: Git failures become 400,
    // storage and I/O failures become 500.
    try {
      return repositoryService.updateRepository(id, request);
    } catch (GitAPIException e) {
      throw new BadRequestException(e);
    } catch (MongoException | IOException e) {
      throw new InternalServerErrorException(e);
    }
  }

  @PUT
  @Path("/refresh/{id}")
  @ApiOperation(value = "Refresh all rules of an existing repository")
  @ApiResponses(value = {
          @ApiResponse(code = 400, message = "Unable to clone the requested repository"),
          @ApiResponse(code = 404, message = "Could not find Sigma repository"),
          @ApiResponse(code = 500, message = "Failed to save repository metadata")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_EDIT)
  @AuditEvent(type = "sigma:repository:refresh")
  public RepositoryCreateUpdateResponse refreshRepo(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
    try {
      // Refreshing needs the edit permission declared above, not a separate refresh permission;
      // the exception mapping matches updateRepo.
      return repositoryService.refreshRepository(id);
    } catch (GitAPIException e) {
      throw new BadRequestException(e);
    } catch (MongoException | IOException e) {
      throw new InternalServerErrorException(e);
    }
  }

  @PUT
  @Path("/import_all")
  @ApiOperation(value = "Import all rules in a repository")
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "Could not find Sigma repository")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_IMPORT_ALL)
  @AuditEvent(type = "sigma:repository:importAll")
  public Response importAll(@ApiParam(name = "Import All Rules Request", required = true) ImportAllRulesRequest request,
                            @Context UserContext userContext) {
    // There is no try/catch here, so any exception from the service propagates unchanged; on
    // success the import summary is always sent with status 200.
    final RuleImportResponse response = repositoryService.importAllRulesInRepository(request, userContext);
    return Response.ok().entity(response).build();
  }

  @DELETE
  @Path("/{id}")
  @ApiOperation(value = "Delete an existing repository")
  @ApiResponses(value = {
          @ApiResponse(code = 404, message = "Could not find Sigma repository")
  })
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_DELETE)
  @AuditEvent(type = "sigma:repository:delete")
  public void deleteRepo(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
    // JAX-RS answers a void resource method with 204 No Content, so a successful delete sends no
    // body.
    repositoryService.deleteRepository(id);
  }

  @PUT
  @Path("/bulk/delete")
  @ApiOperation("Bulk delete repositories")
  @RequiresPermissions(SigmaRulePermissions.REPOSITORY_DELETE)
  @AuditEvent(type = "sigma:repository:deleteBulk")
  public Response bulkDeleteRepos(@ApiParam(name = "Repository IDs") BulkRuleRequest bulkRequest) {
    // The counters are AtomicIntegers because the lambda below cannot reassign local variables;
    // they are only touched on the request thread.
    AtomicInteger successCount = new AtomicInteger();
    AtomicInteger failureCount = new AtomicInteger();
    final List<String> errors = new ArrayList<>();
    // Each id is deleted on its own, and a failure is recorded and skipped rather than aborting
    // the loop. For ids [a, b, c] where only b fails, the result is success_count 2, failure_count
    // 1, and errors holding b's message.
    bulkRequest.ids().forEach((id) -> {
      try {
        repositoryService.deleteRepository(id);
        successCount.getAndIncrement();
      } catch (Exception e) {
        failureCount.getAndIncrement();
        // getMessage() may return null, and that null is added to the list as is.
        errors.add(e.getMessage());
      }
    });

    // The response is always 200, even when every delete failed, so callers must check
    // failure_count. The result reuses the RuleImportResponse shape.
    return Response.ok(
            RuleImportResponse
                    .builder()
                    .successCount(successCount.get())
                    .failureCount(failureCount.get())
                    .errors(errors)
                    .build()
    ).build();
  }

}
