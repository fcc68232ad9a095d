package org.zennoren.plugins.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;

/**
 * Lookup data adapter whose entries live in MongoDB (lut_mongodb_data_adapter), managed through
 * MongoDBDataAdapterResource.
 */
public class MongoDBDataAdapter {
    public static final String NAME = "mongodb";

    /**
     * With cidr_lookup, keys are subnets and a plain address is stored as a single-host subnet.
     */
    @JsonTypeName(NAME)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Config(@JsonProperty("cidr_lookup") boolean isCidrLookup) implements LookupDataAdapterConfiguration {
        @Override
        @JsonProperty("type")
        public String type() {
            return NAME;
        }
    }
}
