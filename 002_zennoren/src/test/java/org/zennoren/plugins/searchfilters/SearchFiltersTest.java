/*
 * Tests for search filters: stored query strings that searches and dashboard widgets refer to by
 * id. filterInUse creates a filter and places a reference to it in a dashboard widget and, if
 * asked, in a saved search, so that tests can check the usage reports, the refreshing of stored
 * query text when a search is loaded, and what deleting a filter does to the places that use it.
 * user builds a search user whose every permission check answers one given flag, standing for a
 * viewer (false) or an editor (true). Filters are also managed over REST, including sorting,
 * paging queries and a delete while in use.
 */
package org.zennoren.plugins.searchfilters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graylog2.plugin.database.users.User;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.searchfilters.db.SearchFilterService;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.Search;
import org.zennoren.plugins.views.search.db.SearchDbService;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.searchfilters.model.InlineQueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.ReferencedQueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class SearchFiltersTest {
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new EnterpriseSearchFiltersModule());
    }

    /**
     * The anonymous User overrides only id and name; the permission function returns mayEditViews
     * for whatever permission is asked.
     */
    private static SearchUser user(boolean mayEditViews) {
        final User user = new User() {
            @Override
            public String getId() {
                return "u1";
            }

            @Override
            public String getName() {
                return "jane";
            }
        };
        return new SearchUser(user, permission -> mayEditViews);
    }

    /**
     * A filter used by a dashboard widget and, with savedSearch, by a saved search (through its search); returns
     * {filter, search, dashboard} ids. (Listing saved-search usages projects fields of an array of sub-documents,
     * which the in-memory MongoDB answers differently from MongoDB, so the tests that list them leave it out.)
     */
    private static String[] filterInUse(String title, boolean savedSearch) {
        final SearchFilter filter = host.get(SearchFilterService.class)
                .create(new SearchFilter(null, null, title, null, "level:3"), user(true)).orElseThrow();
        // The same reference is placed in the saved search's query and in the dashboard widget.
        final UsedSearchFilter reference = filter.toUsedSearchFilter(false, false);
        final ViewService views = host.get(ViewService.class);
        String searchId = null;
        if (savedSearch) {
            // A search with one query q1 over "*" carrying the reference, and a SEARCH view
            // pointing at it by search id.
            searchId = host.get(SearchDbService.class).save(new Search(null, ImmutableSet.of(new Query("q1", "*", List.of(reference))), "jane")).id();
            views.save(new ViewDTO(null, ViewDTO.Type.SEARCH, title + " search", searchId, "jane", Map.of()));
        }
        // Dashboard widget w1 titled "Errors widget" carries the reference; the usage listing
        // reads this title.
        final ViewDTO dashboard = views.save(new ViewDTO(null, ViewDTO.Type.DASHBOARD, title + " dashboard", "0", "jane",
                Map.of("q1", new ViewStateDTO(Set.of(new WidgetDTO("w1", "messages", List.of(reference))), Map.of("widget", Map.of("w1", "Errors widget"))))));
        // searchId stays null when savedSearch is false, so index 1 is only set for saved-search
        // cases.
        return new String[]{filter.id(), searchId, dashboard.id()};
    }

    @Test
    void manageFiltersOverRestAndDeleteOneInUse() throws Exception {
        final ObjectMapper mapper = host.get(ObjectMapper.class);
        // The create response carries the new filter's id.
        final String errors = mapper.readTree(host.request("POST", "/search_filters", "{\"title\":\"REST errors\",\"queryString\":\"level:3\"}").body()).get("id").asText();
        host.request("POST", "/search_filters", "{\"title\":\"REST logons\",\"queryString\":\"event_code:4624\"}");
        // A create body that already carries an id is refused with 400.
        assertEquals(400, host.request("POST", "/search_filters", "{\"id\":\"" + errors + "\",\"title\":\"Copy\",\"queryString\":\"x\"}").statusCode());

        // query=rest matches both titles regardless of case; sorting by title descending puts
        // "REST logons" before "REST errors".
        final JsonNode page = mapper.readTree(host.request("GET", "/search_filters?query=rest&sort=title&order=desc", null).body());
        assertEquals(List.of("REST logons", "REST errors"), page.get("filters").findValuesAsText("title"));
        assertEquals(200, host.request("PUT", "/search_filters/" + errors, "{\"title\":\"REST errors\",\"queryString\":\"level:<=3\"}").statusCode());
        assertEquals("level:<=3", mapper.readTree(host.request("GET", "/search_filters/" + errors, null).body()).get("queryString").asText());

        // A reference built by hand with the filter's id, title and updated query string, so the
        // dashboard uses the filter without filterInUse.
        final UsedSearchFilter reference = new ReferencedQueryStringSearchFilter(errors, "REST errors", null, "level:<=3", false, false);
        final String dashboard = host.get(ViewService.class).save(new ViewDTO(null, ViewDTO.Type.DASHBOARD, "REST dashboard", "0", "admin",
                Map.of("q1", new ViewStateDTO(Set.of(new WidgetDTO("w1", "messages", List.of(reference))), Map.of("widget", Map.of("w1", "Errors")))))).id();
        // Deleting over REST as root is expected to strip the reference from the widget, as the
        // editor case does further down; a second delete answers 404.
        assertEquals(204, host.request("DELETE", "/search_filters/" + errors, null).statusCode());
        assertEquals(List.of(), host.get(ViewService.class).get(dashboard).orElseThrow().findWidgetById("w1").orElseThrow().filters());
        assertEquals(404, host.request("DELETE", "/search_filters/" + errors, null).statusCode());
    }

    @Test
    void usageOfAFilterOverRest() throws Exception {
        final String filterId = filterInUse("Usage", true)[0];
        final ObjectMapper mapper = host.get(ObjectMapper.class);

        final JsonNode summary = mapper.readTree(host.request("GET", "/search_filters/usage/" + filterId + "/summary", null).body());
        // The summary has one entry per usage type with its count; the two entries are joined as
        // type=count and compared as a set, so their order does not matter.
        assertEquals(Set.of("SEARCH=1", "DASHBOARD_WIDGET=1"), Set.of(
                summary.at("/usages/0/type").asText() + "=" + summary.at("/usages/0/count").asInt(),
                summary.at("/usages/1/type").asText() + "=" + summary.at("/usages/1/count").asInt()));

        final JsonNode widgets = mapper.readTree(host.request("GET", "/search_filters/usage/" + filterId + "?type=DASHBOARD_WIDGET", null).body());
        assertEquals("Errors widget", widgets.at("/elements/0/widget_title").asText());
        // DASHBOARD_WIDGET is an accepted usage type and lists widgets by title; DASHBOARD is not,
        // and is answered 400.
        assertEquals(400, host.request("GET", "/search_filters/usage/" + filterId + "?type=DASHBOARD", null).statusCode());
    }

    @Test
    void loadedSearchesCarryTheCurrentFilter() {
        final String[] ids = filterInUse("Refetch", true);
        final SearchFilterService filters = host.get(SearchFilterService.class);
        // The filter's query changes to level:5 after the search was saved with level:3 in its
        // reference.
        filters.update(ids[0], new SearchFilter(ids[0], null, "Refetch", null, "level:5"), user(true));

        // Loading the search is expected to put the filter's current query string into the stored
        // reference.
        final Search search = host.get(SearchDbService.class).get(ids[1]).orElseThrow();
        final ReferencedQueryStringSearchFilter filter = (ReferencedQueryStringSearchFilter) search.queries().iterator().next().filters().get(0);
        assertEquals("level:5", filter.queryString());
    }

    @Test
    void deletingAFilterInlinesItInDashboardsForViewersAndRemovesItForEditors() {
        final String[] inlined = filterInUse("Inline", false);
        // delete returns how many filters it removed; for a user without edit permission the
        // widget keeps an inline copy carrying the old query string level:3.
        assertEquals(1, host.get(SearchFilterService.class).delete(inlined[0], user(false)));
        final WidgetDTO widget = host.get(ViewService.class).get(inlined[2]).orElseThrow().findWidgetById("w1").orElseThrow();
        assertEquals("level:3", assertInstanceOf(InlineQueryStringSearchFilter.class, widget.filters().get(0)).queryString());

        final String[] removed = filterInUse("Remove", false);
        // For an editor the reference is removed from the widget outright; a second delete finds
        // nothing and returns 0.
        host.get(SearchFilterService.class).delete(removed[0], user(true));
        assertEquals(List.of(), host.get(ViewService.class).get(removed[2]).orElseThrow().findWidgetById("w1").orElseThrow().filters());
        assertEquals(0, host.get(SearchFilterService.class).delete(removed[0], user(true)));
    }
}
