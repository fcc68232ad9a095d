/*
 * On start, the adapter reads the whole uploaded file by its id and splits it into lines. It
 * locates the key and value columns by name in the first line and builds an in-memory map that
 * doGet answers from; stop swaps in an empty map. The map is replaced whole through a volatile
 * field, so a lookup during start sees either the old map or the complete new one. Keys go through
 * the same case folding when loaded and when looked up.
 */
package org.zennoren.plugins.cloud.adapters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.graylog2.plugin.lookup.LookupResult;
import org.zennoren.plugins.files.impl.GridFSFileService;

/**
 * Lookup data adapter over a CSV file uploaded to the server's file store (the cloud run has no
 * access to the server's disk). The first row names the columns.
 */
public class UploadCSVFileDataAdapter extends LookupDataAdapter {
    public static final String NAME = "uploadcsvfile";

    private final Config config;
    private final GridFSFileService fileService;
    /**
     * Empty until started, so lookups before start or after stop return empty results.
     */
    private volatile Map<String, String> lookupMap = Map.of();

    @Inject
    public UploadCSVFileDataAdapter(@Assisted("id") String id, @Assisted("name") String name,
                                    @Assisted LookupDataAdapterConfiguration config, GridFSFileService fileService) {
        super(id, name, config);
        // Casts the configuration to this adapter's Config record; any other configuration type
        // throws ClassCastException.
        this.config = (Config) config;
        this.fileService = fileService;
    }

    @Override
    protected void doStart() throws IOException {
        // Reads the file fully into memory; lines end at LF or CRLF, and split drops trailing
        // empty lines.
        final String[] lines = new String(fileService.read(config.fileId()), StandardCharsets.UTF_8).split("\r?\n");
        final List<String> header = columns(lines[0]);
        final int keyColumn = header.indexOf(config.keyColumn());
        final int valueColumn = header.indexOf(config.valueColumn());
        if (keyColumn < 0 || valueColumn < 0) {
            // Names the first missing column; when both are absent, the key column is reported.
            throw new IllegalStateException("The CSV file has no column " + (keyColumn < 0 ? config.keyColumn() : config.valueColumn()));
        }
        final Map<String, String> map = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            final List<String> row = columns(lines[i]);
            // Rows too short to hold both columns are skipped, not treated as errors. Example: key
            // column 0, value column 2, row "a,b" has two fields and is ignored.
            if (row.size() > Math.max(keyColumn, valueColumn)) {
                // A later row with the same key replaces an earlier one, so the last occurrence
                // wins.
                map.put(key(row.get(keyColumn)), row.get(valueColumn));
            }
        }
        lookupMap = map;
    }

    /** The fields of one line; a field in quote characters may hold the separator, a doubled quote is a quote. */
    private List<String> columns(String line) {
        // Only the first character of each setting is used; an empty setting throws
        // StringIndexOutOfBoundsException.
        final char separator = config.separator().charAt(0);
        final char quote = config.quotechar().charAt(0);
        final List<String> fields = new ArrayList<>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            // Inside quotes, a doubled quote becomes one literal quote and the index skips the
            // second. Example with quote ": the line "a""b",c gives a"b and c.
            if (c == quote && quoted && i + 1 < line.length() && line.charAt(i + 1) == quote) {
                field.append(quote);
                i++;
            } else if (c == quote) {
                // A single quote character only toggles quoting and is not kept, so x"y"z gives
                // xyz.
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is added after the loop, so an empty line gives one empty field and a
        // trailing separator gives an empty last field.
        fields.add(field.toString());
        return fields;
    }

    @Override
    protected void doStop() {
        lookupMap = Map.of();
    }

    @Override
    protected LookupResult doGet(Object key) {
        // The key is folded as at load time, so with case-insensitive lookup "ABC" finds a row
        // keyed "abc"; String.valueOf turns a null key into "null".
        final String value = lookupMap.get(key(String.valueOf(key)));
        return value == null ? LookupResult.empty() : LookupResult.single(value);
    }

    private String key(String key) {
        return config.caseInsensitiveLookup() ? key.toLowerCase(Locale.ROOT) : key;
    }

    /**
     * Assisted-injection factory; the id and name annotations tell Guice which String argument is
     * which.
     */
    public interface Factory extends LookupDataAdapter.Factory2 {
        @Override
        UploadCSVFileDataAdapter create(@Assisted("id") String id, @Assisted("name") String name, LookupDataAdapterConfiguration configuration);
    }

    /**
     * JSON-bound adapter settings; fileId names the stored upload that start reads.
     */
    public record Config(@JsonProperty("type") String type,
                         @JsonProperty("file_id") String fileId,
                         @JsonProperty("separator") String separator,
                         @JsonProperty("quotechar") String quotechar,
                         @JsonProperty("key_column") String keyColumn,
                         @JsonProperty("value_column") String valueColumn,
                         @JsonProperty("case_insensitive_lookup") boolean caseInsensitiveLookup) implements LookupDataAdapterConfiguration {
    }
}
