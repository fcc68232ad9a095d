/*
 * Immutable record of one plugin entry as returned in JSON, each element carrying name, component
 * and version. Jackson builds it through the nested builder, which ignores unknown fields. All
 * three values are required, so an entry missing any of them fails to build.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = PluginResponse.Builder.class)
public abstract class PluginResponse {
    /**
     * The JSON key name is exposed as node, and component below is exposed as plugin.
     */
    @JsonProperty("name")
    public abstract String node();

    @JsonProperty("component")
    public abstract String plugin();

    @JsonProperty("version")
    public abstract String version();

    // Builder section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("name")
        public abstract Builder node(final String node);

        @JsonProperty("component")
        public abstract Builder plugin(final String plugin);

        @JsonProperty("version")
        public abstract Builder version(final String version);

        public abstract PluginResponse build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_PluginResponse.Builder();
        }
    }
}
