package org.zennoren.plugins.securityapp.sigma.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A node of a Sigma query: either a leaf with a field (empty for keywords) and a value query,
 * or a group joining its child lists with AND / OR, or negating its single child (NOT).
 */
public class QueryList {
    public enum Operator { AND, OR, NOT }

    private String field;
    private final String query;
    private final Operator operator;
    private final List<QueryList> queryLists;
    private boolean keyword = false;

    private QueryList(String field, String query, Operator operator, List<QueryList> queryLists) {
        this.field = field;
        this.query = query;
        this.operator = operator;
        this.queryLists = queryLists;
    }

    public static QueryList leaf(String field, String query) {
        return new QueryList(field == null ? "" : field, query, null, List.of());
    }

    public static QueryList group(Operator operator, List<QueryList> children) {
        return new QueryList("", "", operator, new ArrayList<>(children));
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getQuery() {
        return query;
    }

    public List<QueryList> getQueryLists() {
        return queryLists;
    }

    /**
     * Marks a field that has no mapping: its values are then matched as exact (keyword) terms,
     * so wildcards of an unmapped field are kept but no analysed matching is assumed.
     */
    public void addKeyword() {
        this.keyword = true;
    }

    public boolean isKeyword() {
        return keyword;
    }

    public String toQueryString() {
        if (operator == null) {
            return field.isEmpty() ? query : escapeField(field) + ":" + query;
        }
        if (operator == Operator.NOT) {
            return "NOT " + queryLists.get(0).toQueryString();
        }
        if (queryLists.size() == 1) {
            return queryLists.get(0).toQueryString();
        }
        return queryLists.stream().map(QueryList::toQueryString)
                .collect(Collectors.joining(" " + operator.name() + " ", "(", ")"));
    }

    private static String escapeField(String field) {
        return field.replaceAll("([\\\\+\\-!():^\\[\\]\"{}~*?|&/ ])", "\\\\$1");
    }
}
