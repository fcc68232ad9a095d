/*
 * Holds four Jackson StdConverters that store TableIdentifier fields, or lists of them, as text.
 * ToString and ToListOfStrings write; FromString and FromListOfStrings read. The event records
 * pair ToString with FromString on their identifier field, so a stored value reads back as the
 * same identifier.
 */
package org.zennoren.plugins.storage.common.iceberg;

import com.fasterxml.jackson.databind.util.StdConverter;

import java.util.List;

import org.apache.iceberg.catalog.TableIdentifier;

/**
 * Jackson converters between table identifiers and their dotted string form.
 */
public final class TableIdentifierConverter {
    private TableIdentifierConverter() {
    }

    public static class ToString extends StdConverter<TableIdentifier, String> {
        @Override
        public String convert(TableIdentifier value) {
            return value.toString();
        }
    }

    public static class FromString extends StdConverter<String, TableIdentifier> {
        @Override
        public TableIdentifier convert(String value) {
            // TableIdentifier.parse splits on dots. The last part is the table name and the rest
            // is the namespace, so "a.b.t" becomes namespace a.b with table t.
            return TableIdentifier.parse(value);
        }
    }

    public static class ToListOfStrings extends StdConverter<List<TableIdentifier>, List<String>> {
        @Override
        public List<String> convert(List<TableIdentifier> value) {
            // Stream.toList returns an unmodifiable list, so nothing can be added to the converted
            // list afterwards.
            return value.stream().map(TableIdentifier::toString).toList();
        }
    }

    public static class FromListOfStrings extends StdConverter<List<String>, List<TableIdentifier>> {
        @Override
        public List<TableIdentifier> convert(List<String> value) {
            return value.stream().map(TableIdentifier::parse).toList();
        }
    }
}
