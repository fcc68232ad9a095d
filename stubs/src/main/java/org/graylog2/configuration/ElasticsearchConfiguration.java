// Stand-in for the host server's search cluster settings bean: only the members this project calls.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.converters.StringSetConverter;

import java.util.Collections;
import java.util.Set;

public class ElasticsearchConfiguration {
    @Parameter(value = "disabled_retention_strategies", converter = StringSetConverter.class)
    private Set<String> disabledRetentionStrategies = Collections.emptySet();

    public Set<String> getDisabledRetentionStrategies() {
        return disabledRetentionStrategies;
    }
}
