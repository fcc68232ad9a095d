// Stand-in for the host server's number configuration field.
package org.graylog2.plugin.configuration.fields;

public class NumberField implements ConfigurationField {
    private final String name;
    private final int defaultValue;
    private final Optional optional;

    /**
     * Drops label and description, which the host server's field keeps.
     */
    public NumberField(String name, String humanName, int defaultValue, String description, Optional optional) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.optional = optional;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Optional isOptional() {
        return optional;
    }
}
