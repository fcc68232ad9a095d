// Stand-in for the host server's builder of a MongoDB filter from an entity list's search query.
package org.graylog2.database.filtering;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.rest.resources.entities.EntityAttribute;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;

public class DbQueryCreator {
    private final String defaultField;
    private final Map<String, SearchQueryField> searchableFields = new LinkedHashMap<>();

    public DbQueryCreator(String defaultField, List<EntityAttribute> attributes) {
        this.defaultField = defaultField;
        attributes.stream().filter(EntityAttribute::searchable)
                .forEach(attribute -> searchableFields.put(attribute.id(), SearchQueryField.create(attribute.id(), attribute.type())));
    }

    /** The query's terms ("field:value" or a bare value for the default field); filters are not supported here. */
    public Bson createDbQuery(List<String> filters, String query) {
        if (query == null || query.isBlank()) {
            return new Document();
        }
        return new SearchQueryParser(defaultField, searchableFields).parse(query).toBson();
    }
}
