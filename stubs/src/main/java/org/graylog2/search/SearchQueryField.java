// Stand-in for the host server's search query field mapping: only the members this project calls.
package org.graylog2.search;

/** The database field a query field maps to, and how its values are matched. */
public record SearchQueryField(String dbField, Type fieldType) {
    public enum Type {
        STRING, DATE, OBJECT_ID, LONG, BOOLEAN
    }

    public static SearchQueryField create(String dbField) {
        return new SearchQueryField(dbField, Type.STRING);
    }

    public static SearchQueryField create(String dbField, Type fieldType) {
        return new SearchQueryField(dbField, fieldType);
    }
}
