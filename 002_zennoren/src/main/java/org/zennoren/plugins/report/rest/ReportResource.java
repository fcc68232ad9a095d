/*
 * REST resource for reports under /reports. Each endpoint first checks a report permission, mostly
 * scoped to the report id, and most then load the report through load, which turns a missing id
 * into 404. Create and update merge the request into a configuration through
 * ReportService.synchronizeConfiguration, with read rights checked per view, and then save it.
 * Rendering goes straight to ReportRenderer, while sending wraps a render job in a system job and
 * returns that job's id.
 */
package org.zennoren.plugins.report.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;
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

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.search.SearchQueryParser;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.audit.ReportAuditEventTypes;
import org.zennoren.plugins.report.history.ReportHistory;
import org.zennoren.plugins.report.history.ReportHistoryService;
import org.zennoren.plugins.report.render.RenderReportRequest;
import org.zennoren.plugins.report.render.ReportRenderer;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.report.scheduler.ReportRenderJob;
import org.zennoren.plugins.report.scheduler.ReportRenderJobConfiguration;
import org.zennoren.plugins.report.scheduler.ReportRenderSystemJob;
import org.zennoren.plugins.views.search.views.ViewDTO;

/**
 * Reports: create, list, read, update and delete them, their widgets and history, render one to
 * PDF, or generate and send one now.
 */
@Api(value = "Reports", description = "Manage reports")
@Path("reports")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class ReportResource extends RestResource implements PluginRestResource {
    /**
     * Search terms without a field prefix match the title; title and description are the only
     * fields a query may name.
     */
    private static final SearchQueryParser SEARCH_QUERY_PARSER = new SearchQueryParser(ReportConfiguration.FIELD_TITLE,
            Set.of(ReportConfiguration.FIELD_TITLE, ReportConfiguration.FIELD_DESCRIPTION));

    private final ReportService reportService;
    private final ReportHistoryService historyService;
    private final ReportRenderer reportRenderer;
    private final ReportRenderJob.Factory renderJobFactory;
    /**
     * send nests the two factories: the render job from renderJobFactory is wrapped by a system
     * job from renderSystemJobFactory.
     */
    private final ReportRenderSystemJob.Factory renderSystemJobFactory;
    private final SystemJobManager systemJobManager;

    @Inject
    public ReportResource(ReportService reportService, ReportHistoryService historyService, ReportRenderer reportRenderer,
                          ReportRenderJob.Factory renderJobFactory, ReportRenderSystemJob.Factory renderSystemJobFactory,
                          SystemJobManager systemJobManager) {
        this.reportService = reportService;
        this.historyService = historyService;
        this.reportRenderer = reportRenderer;
        this.renderJobFactory = renderJobFactory;
        this.renderSystemJobFactory = renderSystemJobFactory;
        this.systemJobManager = systemJobManager;
    }

    /**
     * JSON body of list: the visible reports, the query echoed back as sent, and the pagination of
     * the unfiltered page.
     */
    public record ReportPage(@JsonProperty("reports") List<ReportConfiguration> reports,
                             @JsonProperty("query") String query,
                             @JsonProperty("pagination") PaginatedList.PaginationInfo pagination) {
    }

    /**
     * history is one skip/limit slice; total counts every history item of the report.
     */
    public record HistoryPage(@JsonProperty("history") List<ReportHistory> history, @JsonProperty("total") long total) {
    }

    @GET
    @ApiOperation("Reports the user may read, one page of them")
    public ReportPage list(@QueryParam("page") @DefaultValue("1") int page,
                           @QueryParam("per_page") @DefaultValue("50") int perPage,
                           @QueryParam("query") @DefaultValue("") String query,
                           @QueryParam("sort") @DefaultValue(ReportConfiguration.FIELD_TITLE) String sort,
                           @QueryParam("order") @DefaultValue("asc") String order) {
        // Paging happens in the store, before the permission filter below.
        final PaginatedList<ReportConfiguration> reports = reportService.findPaginated(SEARCH_QUERY_PARSER.parse(query), page, perPage, sort, order);
        // Reports the caller may not read are dropped after paging, so a page can hold fewer than
        // per_page entries while its pagination still counts them; per_page 50 with 3 hidden
        // reports returns 47.
        final List<ReportConfiguration> permitted = reports.stream().filter(r -> isPermitted(ReportRestPermissions.REPORT_READ, r.id())).toList();
        return new ReportPage(permitted, query, reports.pagination());
    }

    @GET
    @Path("{id}")
    public ReportConfiguration get(@PathParam("id") String id) {
        // Permission is checked before loading, so a caller without read rights is refused even
        // for an id that does not exist.
        checkPermission(ReportRestPermissions.REPORT_READ, id);
        return load(id);
    }

    @POST
    @AuditEvent(type = ReportAuditEventTypes.REPORT_CREATE)
    public Response create(@NotNull ReportRequest request) {
        checkPermission(ReportRestPermissions.REPORT_CREATE);
        // Starts from a configuration holding only the title, and synchronize fills in the rest
        // from the request; the response is 201 with whatever save returns.
        final ReportConfiguration report = synchronize(ReportConfiguration.builder().title(request.title()).build(), request);
        return Response.status(Response.Status.CREATED).entity(reportService.save(report)).build();
    }

    @PUT
    @Path("{id}")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_UPDATE)
    public ReportConfiguration update(@PathParam("id") String id, @NotNull ReportRequest request) {
        checkPermission(ReportRestPermissions.REPORT_UPDATE, id);
        // Merges the request into the stored report rather than a fresh one; a missing id gives
        // 404 before any merge.
        return reportService.save(synchronize(load(id), request));
    }

    @DELETE
    @Path("{id}")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_DELETE)
    public void delete(@PathParam("id") String id) {
        checkPermission(ReportRestPermissions.REPORT_DELETE, id);
        // Loaded only so that a missing id gives 404 instead of reaching delete.
        load(id);
        reportService.delete(id);
    }

    @GET
    @Path("{id}/widgets")
    @ApiOperation("The report's widgets with their dashboards' and their own titles")
    public List<ReportDashboardWidget> widgets(@PathParam("id") String id) {
        checkPermission(ReportRestPermissions.REPORT_READ, id);
        return reportService.getReportDashboardWidgets(load(id));
    }

    @GET
    @Path("{id}/history")
    public HistoryPage history(@PathParam("id") String id, @QueryParam("skip") @DefaultValue("0") int skip,
                               @QueryParam("limit") @DefaultValue("50") int limit) {
        checkPermission(ReportRestPermissions.REPORT_READ, id);
        // Unlike the other per-report endpoints, this one does not load the report, so the id goes
        // straight to the history service.
        return new HistoryPage(historyService.list(id, skip, limit), historyService.getHistoryItemsCount(id));
    }

    @GET
    @Path("{id}/pdf")
    @Produces("application/pdf")
    @ApiOperation("Renders the report to PDF")
    public Response pdf(@PathParam("id") String id) throws ChromeDriverException {
        checkPermission(ReportRestPermissions.REPORT_READ, id);
        // The report is loaded only to answer 404 for a missing id, and the render request uses
        // its id.
        final File pdf = reportRenderer.fetchPdf(RenderReportRequest.forReport(load(id).id()).build());
        // Every download is offered as an attachment named report.pdf, whatever the report's
        // title.
        return Response.ok(pdf, "application/pdf").header("Content-Disposition", "attachment; filename=\"report.pdf\"").build();
    }

    @POST
    @Path("{id}/send")
    @ApiOperation("Generates the report and sends it to its receivers now")
    @AuditEvent(type = ReportAuditEventTypes.REPORT_SEND)
    public Response send(@PathParam("id") String id) {
        // Sending needs update rights, not just read rights.
        checkPermission(ReportRestPermissions.REPORT_UPDATE, id);
        final ReportConfiguration report = load(id);
        try {
            // The receivers come from the report's delivery settings as stored at this moment, and
            // the fourth configuration argument is null; submit returns the system job's id.
            final String jobId = systemJobManager.submit(renderSystemJobFactory.create(renderJobFactory.create(new ReportRenderJobConfiguration(
                    report.id(), report.delivery().userReceivers(), report.delivery().emailReceivers(), null))));
            // 202 Accepted with body {"system_job_id": id}, so the client can follow the job.
            return Response.accepted(Map.of("system_job_id", jobId)).build();
        } catch (SystemJobConcurrencyException e) {
            // A SystemJobConcurrencyException from submit becomes 409 Conflict with body
            // {"message": ...} instead of a server error.
            return Response.status(Response.Status.CONFLICT).entity(Map.of("message", e.getMessage())).build();
        }
    }

    /**
     * Shared lookup for the endpoints: a null from the service becomes a JAX-RS 404 naming the id
     * in angle brackets.
     */
    private ReportConfiguration load(String id) {
        final ReportConfiguration report = reportService.load(id);
        if (report == null) {
            throw new NotFoundException("Report <" + id + "> not found");
        }
        return report;
    }

    private ReportConfiguration synchronize(ReportConfiguration report, ReportRequest request) {
        try {
            // The caller's view permission check goes along with the request, as a predicate over
            // ViewDTO.
            return reportService.synchronizeConfiguration(report, request, this::isViewPermitted);
        } catch (org.graylog2.database.NotFoundException e) {
            // The storage layer's not-found (org.graylog2.database, not the JAX-RS class) is
            // answered with 400 rather than 404, since the missing thing was named in the request
            // body, not the path.
            throw new BadRequestException(e.getMessage());
        }
    }

    private boolean isViewPermitted(ViewDTO view) {
        // Dashboards are checked against dashboards:read and every other view type against
        // view:read, both scoped to the view id.
        return isPermitted(view.type() == ViewDTO.Type.DASHBOARD ? "dashboards:read" : "view:read", view.id());
    }
}
