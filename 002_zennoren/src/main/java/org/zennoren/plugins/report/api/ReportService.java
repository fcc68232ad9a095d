/*
 * Contract for report configurations. It covers storing and finding them (by id, by dashboard, by
 * widget ids, or by a paged search), turning dashboard widget references into report widgets
 * filtered by a caller-supplied view-permission predicate, and emailing a generated report or an
 * error notice to recipients. ReportSchedulerSyncService implements it by wrapping
 * ReportServiceImpl, adding scheduler updates to save and delete and forwarding everything else.
 */
package org.zennoren.plugins.report.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.mail.SendFailedException;

import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

public interface ReportService {
    /**
     * The predicate is applied per ViewDTO and decides which views may contribute widgets. A
     * missing referenced item surfaces as NotFoundException.
     */
    ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest reportRequest, Predicate<ViewDTO> isViewPermitted) throws NotFoundException;

    ReportConfiguration save(ReportConfiguration configuration);

    ReportConfiguration load(String id);

    List<ReportConfiguration> list();

    PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order);

    List<ReportConfiguration> findByDashboardId(String dashboardId);

    List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId);

    List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds);

    /**
     * In ReportSchedulerSyncService the report's scheduler entries are removed before this call
     * reaches storage.
     */
    int delete(String id);

    List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException;

    List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration reportConfiguration);

    int cleanupReportWidgets(ReportConfiguration reportConfiguration) throws NotFoundException;

    /**
     * reportPath locates the already generated report to send. Failures to deliver surface as
     * SendFailedException.
     */
    void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException;

    void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException;
}
