// Stand-in for the host server's parsed search query: only the members this project calls.
package org.graylog2.search;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.mongojack.DBQuery;

/**
 * Values per database field. Values of one field match if any matches (a negated one must not match);
 * all fields must match. Strings match case-insensitively as substrings, object ids exactly.
 */
public class SearchQuery {
    private final String queryString;
    private final Multimap<String, SearchQueryParser.FieldValue> queryMap;
    private final Map<String, SearchQueryField> fields;

    SearchQuery(String queryString, Multimap<String, SearchQueryParser.FieldValue> queryMap, Map<String, SearchQueryField> fields) {
        this.queryString = queryString;
        this.queryMap = queryMap;
        this.fields = fields;
    }

    public String getQueryString() {
        return queryString;
    }

    public Multimap<String, SearchQueryParser.FieldValue> getQueryMap() {
        return queryMap;
    }

    public DBQuery.Query toDBQuery() {
        final List<DBQuery.Query> perField = new ArrayList<>();
        for (Map.Entry<String, Collection<SearchQueryParser.FieldValue>> entry : queryMap.asMap().entrySet()) {
            final SearchQueryField field = fields.get(entry.getKey());
            final List<DBQuery.Query> positive = new ArrayList<>();
            for (SearchQueryParser.FieldValue value : entry.getValue()) {
                // DATE, LONG and BOOLEAN values are matched as case-insensitive substrings here
                // too, unlike the host server, which compares date and numeric values using the
                // query's operators such as < and >.
                final DBQuery.Query match = field.fieldType() == SearchQueryField.Type.OBJECT_ID
                        ? DBQuery.is(field.dbField(), new ObjectId(String.valueOf(value.getValue())))
                        : DBQuery.regex(field.dbField(), Pattern.compile(Pattern.quote(String.valueOf(value.getValue())), Pattern.CASE_INSENSITIVE));
                if (value.isNegate()) {
                    perField.add(DBQuery.nor(match));
                } else {
                    positive.add(match);
                }
            }
            if (!positive.isEmpty()) {
                perField.add(DBQuery.or(positive.toArray(new DBQuery.Query[0])));
            }
        }
        return perField.isEmpty() ? DBQuery.empty() : DBQuery.and(perField.toArray(new DBQuery.Query[0]));
    }

    public Bson toBson() {
        return toDBQuery();
    }
}
