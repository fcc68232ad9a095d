// Stand-in for the host server's list of configuration fields an input form asks for.
package org.graylog2.plugin.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.graylog2.plugin.configuration.fields.ConfigurationField;

public class ConfigurationRequest {
    private final Map<String, ConfigurationField> fields = new LinkedHashMap<>();

    public void addField(ConfigurationField field) {
        fields.put(field.getName(), field);
    }

    public void addFields(Iterable<ConfigurationField> others) {
        others.forEach(this::addField);
    }

    public Map<String, ConfigurationField> getFields() {
        return fields;
    }
}
