// Stand-in for the host server's search query parser: only the members this project calls.
package org.graylog2.search;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses "term field:value -field:value" into values per allowed field, keyed by the field's database field.
 * A term without a known field prefix goes to the default field; a leading "-" negates a term.
 */
public class SearchQueryParser {
    private final String defaultField;
    private final Map<String, SearchQueryField> fields;

    public SearchQueryParser(String defaultField, Map<String, SearchQueryField> allowedFieldsWithMapping) {
        this.defaultField = defaultField;
        this.fields = new HashMap<>(allowedFieldsWithMapping);
        this.fields.putIfAbsent(defaultField, SearchQueryField.create(defaultField));
    }

    /** Each allowed field is matched in the database field of the same name. */
    public SearchQueryParser(String defaultField, java.util.Set<String> allowedFields) {
        this(defaultField, allowedFields, "");
    }

    /** Each allowed field is matched in the database field of the same name with the prefix, e.g. "referencedViews.title". */
    public SearchQueryParser(String defaultField, java.util.Set<String> allowedFields, String dbFieldPrefix) {
        this.defaultField = defaultField;
        this.fields = new HashMap<>();
        allowedFields.forEach(field -> fields.put(field, SearchQueryField.create(dbFieldPrefix + field)));
        this.fields.putIfAbsent(defaultField, SearchQueryField.create(dbFieldPrefix + defaultField));
    }

    public SearchQuery parse(String query) {
        final Multimap<String, FieldValue> queryMap = LinkedHashMultimap.create();
        if (query != null) {
            for (String term : query.trim().split("\\s+")) {
                if (term.isEmpty()) {
                    continue;
                }
                final boolean negate = term.startsWith("-") && term.length() > 1;
                final String rest = negate ? term.substring(1) : term;
                final int colon = rest.indexOf(':');
                if (colon > 0 && fields.containsKey(rest.substring(0, colon)) && colon < rest.length() - 1) {
                    final String field = rest.substring(0, colon);
                    final String raw = rest.substring(colon + 1);
                    queryMap.put(fields.get(field).dbField(), new FieldValue(fields.get(field).fieldType() == SearchQueryField.Type.DATE
                            ? org.joda.time.DateTime.parse(raw).withZone(org.joda.time.DateTimeZone.UTC) : raw, negate));
                } else {
                    queryMap.put(fields.get(defaultField).dbField(), new FieldValue(rest, negate));
                }
            }
        }
        final Map<String, SearchQueryField> byDbField = new HashMap<>();
        fields.values().forEach(field -> byDbField.putIfAbsent(field.dbField(), field));
        return new SearchQuery(query, queryMap, byDbField);
    }

    /** Equality match of the value (the host's default operator). */
    public static final SearchQueryOperator DEFAULT_OPERATOR = (key, value) -> org.mongojack.DBQuery.is(key, value);
    /** Case-insensitive substring match of the value (the host's default string operator). */
    public static final SearchQueryOperator DEFAULT_STRING_OPERATOR = new SearchQueryOperator.Regexp();

    public static class FieldValue {
        private final Object value;
        private final boolean negate;

        public FieldValue(Object value, boolean negate) {
            this.value = value;
            this.negate = negate;
        }

        /** A String, or a DateTime for DATE fields. */
        public Object getValue() {
            return value;
        }

        public boolean isNegate() {
            return negate;
        }
    }
}
