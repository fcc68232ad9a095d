// Stand-in for the host server's checkbox configuration field.
package org.graylog2.plugin.configuration.fields;

public class BooleanField implements ConfigurationField {
    private final String name;
    private final boolean defaultValue;

    /**
     * Drops label and description, which the host server's field keeps.
     */
    public BooleanField(String name, String humanName, boolean defaultValue, String description) {
        this.name = name;
        this.defaultValue = defaultValue;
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
        return Optional.OPTIONAL;
    }
}
