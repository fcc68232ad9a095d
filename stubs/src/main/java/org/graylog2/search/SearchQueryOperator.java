// Stand-in for the host server's search query operators: only the members this project calls.
package org.graylog2.search;

import java.util.regex.Pattern;

import org.mongojack.DBQuery;

public interface SearchQueryOperator {
    DBQuery.Query buildQuery(String key, Object value);

    /** Matches the field against the value as a case-insensitive regular expression. */
    class Regexp implements SearchQueryOperator {
        @Override
        public DBQuery.Query buildQuery(String key, Object value) {
            return DBQuery.regex(key, Pattern.compile(String.valueOf(value), Pattern.CASE_INSENSITIVE));
        }
    }
}
