// Stand-in for the host server's paginated REST response: only the members this project calls.
package org.graylog2.rest.models;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.graylog2.database.PaginatedList;

/**
 * One page as JSON: the query (when given), the pagination figures, the grand total (when known) and the
 * page's elements under the given key.
 */
public class PaginatedResponse<T> {
    private final String listKey;
    private final PaginatedList<T> paginatedList;
    private final String query;

    private PaginatedResponse(String listKey, PaginatedList<T> paginatedList, String query) {
        this.listKey = listKey;
        this.paginatedList = paginatedList;
        this.query = query;
    }

    public static <T> PaginatedResponse<T> create(String listKey, PaginatedList<T> paginatedList) {
        return new PaginatedResponse<>(listKey, paginatedList, null);
    }

    public static <T> PaginatedResponse<T> create(String listKey, PaginatedList<T> paginatedList, String query) {
        return new PaginatedResponse<>(listKey, paginatedList, query);
    }

    @JsonValue
    public Map<String, Object> jsonValue() {
        final Map<String, Object> json = new LinkedHashMap<>();
        if (query != null) {
            json.put("query", query);
        }
        final PaginatedList.PaginationInfo pagination = paginatedList.pagination();
        json.put("pagination", pagination);
        json.put("total", pagination.total());
        json.put("count", pagination.count());
        json.put("page", pagination.page());
        json.put("per_page", pagination.perPage());
        paginatedList.grandTotal().ifPresent(grandTotal -> json.put("grand_total", grandTotal));
        json.put(listKey, paginatedList.delegate());
        return json;
    }
}
