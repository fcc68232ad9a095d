/*
 * Endpoint the render page uses to fetch a single widget of a report. It checks report:read on the
 * report id, loads the report and builds the report's full widget list through ReportService. It
 * returns the entry whose widgetId matches, so a widget is served only through a report that
 * contains it.
 */
package org.zennoren.plugins.report.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;

/**
 * One widget of a report as the render page asks for it; only widgets the report holds are served.
 */
@Api(value = "Reports/WidgetResults", description = "Widgets of a report for rendering")
@Path("reports/{reportId}/widgets/{widgetId}")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class WidgetResultResource extends RestResource implements PluginRestResource {
    private final ReportService reportService;

    @Inject
    public WidgetResultResource(ReportService reportService) {
        this.reportService = reportService;
    }

    @GET
    @ApiOperation("The widget of the report")
    public ReportDashboardWidget widget(@PathParam("reportId") String reportId, @PathParam("widgetId") String widgetId) {
        // Checked before loading, so a missing report is only reported as such to callers allowed
        // to read that id.
        checkPermission(ReportRestPermissions.REPORT_READ, reportId);
        final ReportConfiguration report = reportService.load(reportId);
        if (report == null) {
            throw new NotFoundException("Report <" + reportId + "> not found");
        }
        // The first matching entry wins; a widget that exists on a dashboard but is not in the
        // report gives 404, just like an unknown id.
        return reportService.getReportDashboardWidgets(report).stream().filter(w -> w.widgetId().equals(widgetId)).findFirst()
                .orElseThrow(() -> new NotFoundException("Widget <" + widgetId + "> not in report <" + reportId + ">"));
    }
}
