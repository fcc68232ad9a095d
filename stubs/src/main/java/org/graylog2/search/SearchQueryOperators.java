// Stand-in for the host server's search query operators: only the members this project calls.
package org.graylog2.search;

import org.mongojack.DBQuery;

public final class SearchQueryOperators {
    public static final SearchQueryOperator GREATER_EQUALS = DBQuery::greaterThanEquals;
    public static final SearchQueryOperator LESS = DBQuery::lessThan;

    private SearchQueryOperators() {
    }
}
