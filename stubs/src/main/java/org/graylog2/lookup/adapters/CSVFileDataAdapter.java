// Stand-in for the host server's CSV file data adapter type: its configuration only.
package org.graylog2.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;

/**
 * Only the configuration record is here; the server's class is a data adapter that reads the CSV
 * file.
 */
public class CSVFileDataAdapter {
    public static final String NAME = "csvfile";

    public record Config(@JsonProperty("type") String type,
                         @JsonProperty("path") String path,
                         @JsonProperty("separator") String separator,
                         @JsonProperty("quotechar") String quotechar,
                         @JsonProperty("key_column") String keyColumn,
                         @JsonProperty("value_column") String valueColumn,
                         @JsonProperty("case_insensitive_lookup") boolean isCaseInsensitiveLookup) implements LookupDataAdapterConfiguration {
    }
}
