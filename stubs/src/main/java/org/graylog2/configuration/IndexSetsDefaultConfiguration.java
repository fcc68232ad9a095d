// Stand-in for the host server's defaults of new index sets (a cluster config entry): only the members this project calls.
package org.graylog2.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record IndexSetsDefaultConfiguration(@JsonProperty("rotation_strategy_class") @Nullable String rotationStrategyClass,
                                            @JsonProperty("rotation_strategy_config") @Nullable Map<String, Object> rotationStrategyConfig) {
}
