/*
 * Endpoint listing the widget candidates for a report. It requires report:create, streams every
 * stored view and keeps the dashboards the caller may read. Each widget of every state of those
 * dashboards becomes a ReportDashboardWidget through ReportServiceImpl.dashboardWidget.
 */
package org.zennoren.plugins.report.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.report.api.ReportServiceImpl;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;

/**
 * The dashboard widgets a report may hold: every widget of the dashboards the user may read.
 */
@Api(value = "Reports/Widgets", description = "Widgets available for reports")
@Path("reports/widgets")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class AvailableWidgetsResource extends RestResource implements PluginRestResource {
    private final ViewService viewService;

    @Inject
    public AvailableWidgetsResource(ViewService viewService) {
        this.viewService = viewService;
    }

    @GET
    @ApiOperation("Widgets of the dashboards the user may read")
    public List<ReportDashboardWidget> available() {
        // Checked before any view is read, so a caller without report:create gets no data at all.
        checkPermission(ReportRestPermissions.REPORT_CREATE);
        // try-with-resources closes the view stream once the list is built or an exception leaves
        // the block.
        try (var views = viewService.streamAll()) {
            // Views that are not dashboards are dropped; a readable dashboard with two states
            // holding 3 and 2 widgets yields 5 entries.
            return views.filter(v -> v.type() == ViewDTO.Type.DASHBOARD && isPermitted("dashboards:read", v.id()))
                    .flatMap(v -> v.state().values().stream().flatMap(s -> s.widgets().stream())
                            .map(w -> ReportServiceImpl.dashboardWidget(v, w)))
                    .toList();
        }
    }
}
