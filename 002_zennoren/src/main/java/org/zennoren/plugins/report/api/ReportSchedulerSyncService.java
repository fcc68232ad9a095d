/*
 * Wraps ReportServiceImpl as a decorator: save and delete also update the report job scheduler
 * through ReportSchedulingService, and every other method forwards to the wrapped service
 * unchanged. Persistence, lookup, widget resolution and email all stay in the delegate. This class
 * only decides the order of the storage and scheduler calls for the two write paths.
 */
package org.zennoren.plugins.report.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;

/**
 * Service that will synchronize all ReportConfiguration save()/delete
 * operations with the reports job scheduler.
 *
 * Enabling and disabling report delivery configurations will result
 * in insertions/removals of triggers from the job scheduler's job
 * definition.
 */
public class ReportSchedulerSyncService implements ReportService {
    /**
     * The concrete implementation is injected directly rather than the interface, so this wrapper
     * cannot end up wrapping itself.
     */
    private final ReportServiceImpl delegate;
    private final ReportSchedulingService schedulingHandler;

    @Inject
    public ReportSchedulerSyncService(ReportServiceImpl delegate, ReportSchedulingService schedulingHandler) {
        this.delegate = delegate;
        this.schedulingHandler = schedulingHandler;
    }

    @Override
    public ReportConfiguration save(ReportConfiguration configuration) {
        // Persist first. If the save throws, the scheduler is left untouched.
        final ReportConfiguration saved = this.delegate.save(configuration);
        // Scheduler entries are keyed by the argument's id(), not by the returned object. Inactive
        // delivery or an empty delivery list removes the entries instead.
        this.schedulingHandler.synchronizeScheduler(configuration);
        return saved;
    }

    @Override
    public int delete(String id) {
        // Scheduler entries go first. If their removal throws, the stored record remains. If the
        // record does not exist, the removal is a no-op because no job definition is found for
        // that report id.
        this.schedulingHandler.removeSchedulerEntries(id);
        // The delegate's int result is passed back unchanged.
        return this.delegate.delete(id);
    }

    @Override
    public ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest reportRequest, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        // Only a pass-through. The scheduler is touched only by save() and delete() in this class.
        return this.delegate.synchronizeConfiguration(report, reportRequest, isViewPermitted);
    }

    @Override
    public ReportConfiguration load(String id) {
        return this.delegate.load(id);
    }

    @Override
    public List<ReportConfiguration> list() {
        return this.delegate.list();
    }

    @Override
    public PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        return this.delegate.findPaginated(searchQuery, page, perPage, sortField, order);
    }

    @Override
    public List<ReportConfiguration> findByDashboardId(String dashboardId) {
        return this.delegate.findByDashboardId(dashboardId);
    }

    @Override
    public List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId) {
        return this.delegate.findByWidgetId(dashboardId, widgetId);
    }

    @Override
    public List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds) {
        return this.delegate.findByWidgetIds(dashboardId, widgetIds);
    }

    @Override
    public List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        return this.delegate.getReportWidgets(dashboardWidgets, isViewPermitted);
    }

    @Override
    public List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration reportConfiguration) {
        return this.delegate.getReportDashboardWidgets(reportConfiguration);
    }

    @Override
    public int cleanupReportWidgets(ReportConfiguration reportConfiguration) throws NotFoundException {
        return this.delegate.cleanupReportWidgets(reportConfiguration);
    }

    @Override
    public void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException {
        // Sending failures propagate to the caller as SendFailedException, with no scheduler side
        // effect.
        this.delegate.sendEmails(configuration, recipients, reportPath);
    }

    @Override
    public void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException {
        this.delegate.sendErrorNotificationEmails(configuration, recipients);
    }
}
