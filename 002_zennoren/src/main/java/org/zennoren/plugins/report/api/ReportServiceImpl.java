/*
 * Stores report configurations in the "reports" collection through PaginatedDbService. Each report
 * holds references to dashboard widgets. Those references are checked against ViewService when a
 * report is synchronized from a request, read back with their titles for display, and pruned by
 * cleanupReportWidgets when dashboards or widgets disappear. Both load() and view() reject ids
 * that are not valid ObjectIds before querying. Sending mail is handed to ReportEmailSender.
 */
package org.zennoren.plugins.report.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.mongojack.DBQuery;
import org.zennoren.plugins.report.rest.requests.ReportRequest;
import org.zennoren.plugins.report.rest.requests.ReportWidgetReference;
import org.zennoren.plugins.report.rest.responses.ReportDashboardWidget;
import org.zennoren.plugins.report.sender.ReportEmailSender;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;

/**
 * Reports in the "reports" collection; their widgets are widgets of dashboards (views).
 */
public class ReportServiceImpl extends PaginatedDbService<ReportConfiguration> implements ReportService {
    /**
     * The widget array field name, used in the dotted and elemMatch queries below.
     */
    private static final String WIDGETS = ReportConfiguration.FIELD_WIDGETS;

    private final ViewService viewService;
    private final ReportEmailSender emailSender;

    @Inject
    public ReportServiceImpl(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper,
                             ViewService viewService, ReportEmailSender emailSender) {
        super(mongoConnection, mapper, ReportConfiguration.class, "reports");
        this.viewService = viewService;
        this.emailSender = emailSender;
    }

    @Override
    public ReportConfiguration synchronizeConfiguration(ReportConfiguration report, ReportRequest request,
                                                        Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        // Copies the request onto the existing report. Widgets are validated again through
        // getReportWidgets, so any bad reference throws NotFoundException and nothing is built.
        // Null positions become an empty list. When the request carries no delivery, the report's
        // current delivery is kept.
        return report.toBuilder()
                .title(request.title())
                .subtitle(request.subtitle())
                .logo(request.logoDataUrl())
                .description(request.description())
                .widgets(getReportWidgets(request.widgets(), isViewPermitted))
                .positions(request.positions() == null ? List.of() : request.positions())
                .delivery(request.delivery().orElse(report.delivery()))
                .timezone(request.timezone())
                .layout(request.layout())
                .parameterValues(request.parameterValues())
                .hideWidgetDescription(request.hideWidgetDescription())
                .hideWidgetQuery(request.hideWidgetQuery())
                .build();
    }

    /** The stored report, or null. */
    @Override
    public ReportConfiguration load(String id) {
        // A malformed id returns null without querying, just as an unknown id does.
        return org.bson.types.ObjectId.isValid(id) ? get(id).orElse(null) : null;
    }

    @Override
    public List<ReportConfiguration> list() {
        return db.find().toArray();
    }

    @Override
    public PaginatedList<ReportConfiguration> findPaginated(SearchQuery searchQuery, int page, int perPage, String sortField, String order) {
        // The paging and sort arguments are passed on to PaginatedDbService unchanged.
        return findPaginatedWithQueryAndSort(searchQuery.toDBQuery(), getSortBuilder(order, sortField), page, perPage);
    }

    @Override
    public List<ReportConfiguration> findByDashboardId(String dashboardId) {
        // The dotted path matches a report if any of its widgets lies on the dashboard.
        return db.find(DBQuery.is(WIDGETS + ".dashboardId", dashboardId)).toArray();
    }

    @Override
    public List<ReportConfiguration> findByWidgetId(String dashboardId, String widgetId) {
        return findByWidgetIds(dashboardId, List.of(widgetId));
    }

    @Override
    public List<ReportConfiguration> findByWidgetIds(String dashboardId, Collection<String> widgetIds) {
        // elemMatch requires one widget element to match both the dashboard id and one of the
        // widget ids. Separate conditions could instead be met by two different widgets. With
        // empty widgetIds, the $in matches nothing.
        return db.find(DBQuery.elemMatch(WIDGETS, DBQuery.is("dashboardId", dashboardId).in("dashboardWidgetId", widgetIds))).toArray();
    }

    /** Each reference must name a widget of a dashboard the caller may see. */
    @Override
    public List<ReportWidget> getReportWidgets(List<ReportWidgetReference> dashboardWidgets, Predicate<ViewDTO> isViewPermitted) throws NotFoundException {
        final List<ReportWidget> widgets = new ArrayList<>();
        // Stops at the first bad reference, so the caller gets either every widget or an
        // exception.
        for (ReportWidgetReference reference : dashboardWidgets) {
            // A dashboard the caller may not see is reported exactly like a missing one.
            final ViewDTO view = view(reference.dashboardId()).filter(isViewPermitted)
                    .orElseThrow(() -> new NotFoundException("Dashboard <" + reference.dashboardId() + "> not found"));
            if (view.findWidgetById(reference.widgetId()).isEmpty()) {
                throw new NotFoundException("Widget <" + reference.widgetId() + "> not found in dashboard <" + reference.dashboardId() + ">");
            }
            widgets.add(ReportWidget.builder().dashboardId(reference.dashboardId()).dashboardWidgetId(reference.widgetId()).build());
        }
        return widgets;
    }

    /** The report's widgets that still exist, with their dashboards' and their own titles. */
    @Override
    public List<ReportDashboardWidget> getReportDashboardWidgets(ReportConfiguration report) {
        final List<ReportDashboardWidget> result = new ArrayList<>();
        // A widget whose dashboard or widget no longer exists is skipped silently, so the result
        // can be shorter than report.widgets().
        for (ReportWidget widget : report.widgets()) {
            view(widget.dashboardId()).ifPresent(view -> view.findWidgetById(widget.dashboardWidgetId()).ifPresent(w ->
                    result.add(dashboardWidget(view, w))));
        }
        return result;
    }

    /** Drops the report's widgets whose dashboard or widget is gone; returns how many. */
    @Override
    public int cleanupReportWidgets(ReportConfiguration report) throws NotFoundException {
        // Keeps a widget only if its dashboard id is a valid ObjectId, the dashboard exists, and
        // it still contains the widget.
        final List<ReportWidget> kept = report.widgets().stream()
                .filter(w -> view(w.dashboardId()).flatMap(v -> v.findWidgetById(w.dashboardWidgetId())).isPresent())
                .toList();
        final int removed = report.widgets().size() - kept.size();
        if (removed > 0) {
            // Saves only when something was removed. Positions are kept by widget id alone. For
            // example, with 5 widgets of which 2 are gone, the report is saved with 3 widgets and
            // the method returns 2.
            save(report.toBuilder().widgets(kept).positions(report.positions().stream()
                    .filter(p -> kept.stream().anyMatch(w -> w.dashboardWidgetId().equals(p.dashboardWidgetId()))).toList()).build());
        }
        return removed;
    }

    @Override
    public void sendEmails(ReportConfiguration configuration, Set<String> recipients, String reportPath) throws SendFailedException {
        emailSender.sendReport(configuration, recipients, reportPath);
    }

    @Override
    public void sendErrorNotificationEmails(ReportConfiguration configuration, Set<String> recipients) throws SendFailedException {
        emailSender.sendErrorNotification(configuration, recipients);
    }

    /** A dashboard widget as the report lists it, titled from the dashboard's states. */
    public static ReportDashboardWidget dashboardWidget(ViewDTO view, WidgetDTO widget) {
        // Walks the view's states in map order and takes the first "widget" titles map that has an
        // entry for this widget's id. It falls back to "Unnamed widget".
        final String title = view.state().values().stream().map(ViewStateDTO::titles).filter(t -> t != null && t.containsKey("widget"))
                .map(t -> t.get("widget").get(widget.id())).filter(t -> t != null).findFirst().orElse("Unnamed widget");
        return new ReportDashboardWidget(view.id(), view.title(), widget.id(), title, widget.type());
    }

    private Optional<ViewDTO> view(String id) {
        // An invalid id yields empty without calling ViewService, and every caller treats that as
        // a missing dashboard.
        return org.bson.types.ObjectId.isValid(id) ? viewService.get(id) : Optional.empty();
    }
}
