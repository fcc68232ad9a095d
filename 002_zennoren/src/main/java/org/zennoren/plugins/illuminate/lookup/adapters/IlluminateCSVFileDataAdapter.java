/*
 * Serves lookups from a CSV file carried in the active bundle. doStart reads the file at the
 * configured path from the configuration manager's active bundle content and parses it into the
 * volatile values map; doStop swaps in an empty map. doGet normalizes the key and returns a user
 * override for this adapter id and key when one exists, otherwise the parsed value. Config and its
 * Builder carry the path, separator, quote character, column names and case sensitivity.
 */
package org.zennoren.plugins.illuminate.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.graylog2.plugin.lookup.LookupResult;
import org.zennoren.plugins.illuminate.bundle.content.BundleFile;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;

import javax.inject.Provider;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Looks keys up in a CSV file of the active bundle ({@code path} inside the bundle); a user override
 * of a key wins over the file.
 */
public class IlluminateCSVFileDataAdapter extends LookupDataAdapter {
    public static final String NAME = "illuminate_csv";

    private final Config config;
    /**
     * A provider, so the configuration manager is only fetched when the adapter starts.
     */
    private final Provider<ProcessingConfigurationManager> configurationManager;
    private final IlluminateOverrideProvider overrideProvider;
    /**
     * Replaced whole and never mutated, so a concurrent lookup sees either the old or the new map.
     * It stays empty until doStart succeeds.
     */
    private volatile Map<String, String> values = Map.of();

    @AssistedInject
    public IlluminateCSVFileDataAdapter(@Assisted("id") String id,
                                        @Assisted("name") String name,
                                        @Assisted LookupDataAdapterConfiguration config,
                                        Provider<ProcessingConfigurationManager> configurationManager,
                                        IlluminateOverrideProvider overrideProvider) {
        super(id, name, config);
        this.config = (Config) config;
        this.configurationManager = configurationManager;
        this.overrideProvider = overrideProvider;
    }

    @Override
    protected void doStart() {
        // Throws when there is no active bundle content or the file is not in it; values then
        // keeps its previous map.
        final BundleFile file = configurationManager.get().activeBundleContent()
                .flatMap(content -> content.readCSVLookupTableFile(config.path()))
                .orElseThrow(() -> new IllegalStateException("CSV file " + config.path() + " is not in the active bundle"));
        values = parse(new String(file.data(), StandardCharsets.UTF_8));
    }

    @Override
    protected void doStop() {
        values = Map.of();
    }

    @Override
    protected LookupResult doGet(Object key) {
        // Normalized exactly as parse normalized the file's keys. With case-insensitive lookup,
        // "ABC" becomes "abc" and finds a row whose key was "Abc".
        final String lookupKey = normalize(String.valueOf(key));
        // Overrides are looked up first and win even when the file has the same key.
        final var override = overrideProvider.getByAdapterIdAndKey(id(), lookupKey);
        if (override.isPresent()) {
            return LookupResult.single(override.get().value());
        }
        final String value = values.get(lookupKey);
        return value == null ? LookupResult.empty() : LookupResult.single(value);
    }

    private String normalize(String key) {
        return config.caseInsensitiveLookup() ? key.toLowerCase(Locale.ENGLISH) : key;
    }

    /** Key column to value column; the first line names the columns. */
    Map<String, String> parse(String csv) {
        // Splits on both \n and \r\n. The configured column names must equal the header cells
        // exactly.
        final String[] lines = csv.split("\\r?\\n");
        final List<String> header = splitLine(lines[0]);
        final int keyIndex = header.indexOf(config.keyColumn());
        final int valueIndex = header.indexOf(config.valueColumn());
        if (keyIndex < 0 || valueIndex < 0) {
            throw new IllegalStateException("CSV file " + config.path() + " lacks column " + config.keyColumn() + " or " + config.valueColumn());
        }
        final Map<String, String> result = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            final List<String> row = splitLine(lines[i]);
            // Rows with too few cells are skipped: with key index 0 and value index 2, the row
            // "a,b" has 2 cells and is dropped. A repeated key keeps the later row's value.
            if (row.size() > Math.max(keyIndex, valueIndex)) {
                result.put(normalize(row.get(keyIndex)), row.get(valueIndex));
            }
        }
        return result;
    }

    /**
     * Splits on the first character of the separator setting. A quote character toggles a quoted
     * state, in which separators count as text, and the quote itself is not kept. With ',' and
     * '"', the line a,"b,c",d gives the cells a, b,c and d. The last cell is always added, so an
     * empty line yields one empty cell.
     */
    private List<String> splitLine(String line) {
        final char separator = config.separator().charAt(0);
        final char quote = config.quotechar().charAt(0);
        final List<String> cells = new ArrayList<>();
        final StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == quote) {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return cells;
    }

    public interface Factory extends LookupDataAdapter.Factory2 {
    }

    public record Config(@JsonProperty("type") String type,
                         @JsonProperty("path") String path,
                         @JsonProperty("separator") String separator,
                         @JsonProperty("quotechar") String quotechar,
                         @JsonProperty("key_column") String keyColumn,
                         @JsonProperty("value_column") String valueColumn,
                         @JsonProperty("case_insensitive_lookup") boolean caseInsensitiveLookup) implements LookupDataAdapterConfiguration {
        public Builder toBuilder() {
            return new Builder(this);
        }

        public static Builder builder() {
            // Defaults to a comma separator, a double quote and case-sensitive lookup, with no
            // path or columns.
            return new Builder(new Config(NAME, null, ",", "\"", null, null, false));
        }

        public static class Builder {
            private String path;
            private String separator;
            private String quotechar;
            private String keyColumn;
            private String valueColumn;
            private boolean caseInsensitiveLookup;

            private Builder(Config from) {
                path = from.path;
                separator = from.separator;
                quotechar = from.quotechar;
                keyColumn = from.keyColumn;
                valueColumn = from.valueColumn;
                caseInsensitiveLookup = from.caseInsensitiveLookup;
            }

            public Builder path(String path) {
                this.path = path;
                return this;
            }

            public Builder separator(String separator) {
                this.separator = separator;
                return this;
            }

            public Builder quotechar(String quotechar) {
                this.quotechar = quotechar;
                return this;
            }

            public Builder keyColumn(String keyColumn) {
                this.keyColumn = keyColumn;
                return this;
            }

            public Builder valueColumn(String valueColumn) {
                this.valueColumn = valueColumn;
                return this;
            }

            public Builder caseInsensitiveLookup(boolean caseInsensitiveLookup) {
                this.caseInsensitiveLookup = caseInsensitiveLookup;
                return this;
            }

            /**
             * The type is always NAME, whatever Config the builder started from.
             */
            public Config build() {
                return new Config(NAME, path, separator, quotechar, keyColumn, valueColumn, caseInsensitiveLookup);
            }
        }
    }
}
