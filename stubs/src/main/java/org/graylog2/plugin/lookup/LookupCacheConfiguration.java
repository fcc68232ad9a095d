// Stand-in for the host server's lookup cache configuration base: typed by "type".
package org.graylog2.plugin.lookup;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import org.graylog2.lookup.caches.NullCache;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({@JsonSubTypes.Type(value = NullCache.Config.class, name = NullCache.NAME)})
public interface LookupCacheConfiguration {
    @JsonProperty("type")
    String type();
}
