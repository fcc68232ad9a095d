// Stand-in for the host server's lookup data adapter configuration: the "type" property names the subtype,
// which plugin modules register with registerJacksonSubtype.
package org.graylog2.plugin.lookup;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@com.fasterxml.jackson.annotation.JsonSubTypes({@com.fasterxml.jackson.annotation.JsonSubTypes.Type(
        value = org.graylog2.lookup.adapters.CSVFileDataAdapter.Config.class, name = org.graylog2.lookup.adapters.CSVFileDataAdapter.NAME)})
public interface LookupDataAdapterConfiguration {
    @JsonProperty("type")
    String type();
}
