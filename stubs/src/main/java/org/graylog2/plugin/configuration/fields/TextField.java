// Stand-in for the host server's text configuration field (optionally a masked secret).
package org.graylog2.plugin.configuration.fields;

public class TextField implements ConfigurationField {
    public enum Attribute {
        IS_PASSWORD, TEXTAREA
    }

    private final String name;
    private final String defaultValue;
    private final Optional optional;
    private final boolean sensitive;

    public TextField(String name, String humanName, String defaultValue, String description, Optional optional) {
        this(name, humanName, defaultValue, description, optional, false, new Attribute[0]);
    }

    public TextField(String name, String humanName, String defaultValue, String description, Optional optional,
                     boolean sensitive, Attribute... attributes) {
        // Drops label, description and attributes, which the host server's field keeps and shows
        // in the input form.
        this.name = name;
        this.defaultValue = defaultValue;
        this.optional = optional;
        this.sensitive = sensitive;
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

    public boolean isSensitive() {
        return sensitive;
    }
}
