/*
 * Before a search filter is deleted, rewrites the dashboard widgets and saved searches that the
 * usage retriever reports as referencing it. All usages are fetched as one page, and each
 * referencing view is then loaded through the view service. For a widget, the view's state is
 * rebuilt and the view is saved; for a saved search, the queries of the search the view points at
 * are rebuilt and that search is saved. Per usage, a user allowed to update the view has the
 * reference removed, otherwise it is replaced by an inline copy of the filter.
 */
package org.zennoren.plugins.searchfilters.db.hooks;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.searchfilters.db.PreDeleteFilterHook;
import org.zennoren.plugins.searchfilters.db.SearchFiltersUsageRetriever;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.searchfilters.model.ReferencedQueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;
import org.zennoren.plugins.views.search.views.ViewLike;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.graylog2.rest.models.tools.responses.PageListResponse;

public class PreDeleteFilterHookImpl implements PreDeleteFilterHook {
    private final ViewService viewService;
    private final SearchDbService searchDbService;
    private final SearchFiltersUsageRetriever searchFiltersUsageRetriever;

    @Inject
    public PreDeleteFilterHookImpl(ViewService viewService, SearchDbService searchDbService, SearchFiltersUsageRetriever searchFiltersUsageRetriever) {
        this.viewService = viewService;
        this.searchDbService = searchDbService;
        this.searchFiltersUsageRetriever = searchFiltersUsageRetriever;
    }

    @Override
    public void preDelete(SearchFilter deletedFilter, SearchUser searchUser) {
        // Page 1 with Integer.MAX_VALUE per page fetches every reported usage at once, and a null
        // query applies no text filter; the sort arguments only set the order.
        PageListResponse<WidgetUsingSearchFilter> widgetUsages = searchFiltersUsageRetriever.retrieveUsageDetailsInDashboardWidgetsPaginated(deletedFilter.id(), 1, Integer.MAX_VALUE, null, "title", "asc");
        // Only usages of type SEARCH are handled on this path.
        PageListResponse<ViewUsingSearchFilter> viewsUsages = searchFiltersUsageRetriever.retrieveUsageDetailsInViewsPaginated(deletedFilter.id(), 1, Integer.MAX_VALUE, null, SearchFilterUsageType.SEARCH, "title", "asc");

        // A view or widget that can no longer be found is skipped by the ifPresent chains, with no
        // error.
        widgetUsages.elements().forEach(usage ->
                viewService.get(usage.id())
                        .ifPresent(view -> {
                            view.findWidgetById(usage.widgetId())
                                    .ifPresent(widget -> {
                                        viewService.update(
                                                view.toBuilder().state(adaptViewState(view.state(), widget, deletedFilter, getActionType(searchUser, usage.asViewLike())))
                                                        .build());
                                    });
                        }));

        viewsUsages.elements().forEach(usage ->
                viewService.get(usage.id())
                        .ifPresent(viewDTO -> searchDbService.get(viewDTO.searchId())
                                .ifPresent(search -> searchDbService.save(
                                        search.toBuilder().queries(adaptQueries(search, deletedFilter, getActionType(searchUser, usage.asViewLike()))).build()
                                ))));
    }

    /**
     * Decided per view, so the same user may get REMOVE on a view they can edit and
     * REPLACE_WITH_INLINE on one they cannot.
     */
    private FilterAction getActionType(SearchUser searchUser, ViewLike usage) {
        return searchUser.canUpdateView(usage) ? FilterAction.REMOVE : FilterAction.REPLACE_WITH_INLINE;
    }

    private ImmutableSet<Query> adaptQueries(Search search, SearchFilter filter, FilterAction action) {
        return search.queries()
                .stream()
                .map(query -> adaptQuery(filter, query, action))
                .collect(ImmutableSet.toImmutableSet());
    }

    private Query adaptQuery(SearchFilter filter, Query query, FilterAction action) {
        final List<UsedSearchFilter> filters = adaptFilters(query.filters(), filter, action);

        return query.toBuilder()
                .filters(filters)
                .build();
    }

    /**
     * Other filters keep their order; an empty Optional from REMOVE drops that entry, so the list
     * can come back shorter.
     */
    private List<UsedSearchFilter> adaptFilters(List<UsedSearchFilter> filters, SearchFilter deletedFilter, FilterAction action) {
        return filters
                .stream()
                .map(f -> adaptFilter(f, action, deletedFilter))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<? extends UsedSearchFilter> adaptFilter(UsedSearchFilter thisFilter, FilterAction action, SearchFilter deletedFilter) {
        // Only references whose id equals the deleted filter's id are acted on; inline filters and
        // references to other filters pass through as they are.
        if (thisFilter instanceof ReferencedQueryStringSearchFilter referencedFilter && referencedFilter.id().equals(deletedFilter.id())) {
            return action.performAction(referencedFilter);
        }
        return Optional.of(thisFilter);
    }

    private Map<String, ViewStateDTO> adaptViewState(Map<String, ViewStateDTO> state, WidgetDTO widget, SearchFilter filter, FilterAction action) {
        return state.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> adaptValue(entry.getValue(), widget, filter, action)));
    }

    private ViewStateDTO adaptValue(ViewStateDTO value, WidgetDTO widget, SearchFilter filter, FilterAction action) {
        // Matching uses equals, so the widget must equal the one found by findWidgetById; state
        // entries without it are returned as the same object.
        if (!value.widgets().contains(widget)) {
            return value;
        }
        return value.toBuilder().widgets(
                        value.widgets()
                                .stream()
                                .map(w -> adaptWidget(w, widget, filter, action))
                                .collect(Collectors.toSet()))
                .build();
    }

    private WidgetDTO adaptWidget(WidgetDTO thisWidget, WidgetDTO widgetToUpdate, SearchFilter filter, FilterAction action) {
        // Only the matching widget gets new filters; its siblings are returned as they are.
        if (thisWidget.equals(widgetToUpdate)) {
            return thisWidget.toBuilder()
                    .filters(adaptFilters(thisWidget.filters(), filter, action))
                    .build();
        }
        return thisWidget;
    }
}
