// Stand-in for the host server's "do not cache" lookup cache type: its configuration only.
package org.graylog2.lookup.caches;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.graylog2.plugin.lookup.LookupCacheConfiguration;

public class NullCache {
    public static final String NAME = "none";

    public record Config(@JsonProperty("type") String type) implements LookupCacheConfiguration {
    }
}
