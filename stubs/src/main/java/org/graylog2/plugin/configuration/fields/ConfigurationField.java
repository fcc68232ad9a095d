// Stand-in for the host server's input configuration field: name, label, default and whether it may be left empty.
package org.graylog2.plugin.configuration.fields;

public interface ConfigurationField {
    enum Optional {
        OPTIONAL, NOT_OPTIONAL
    }

    String getName();

    Object getDefaultValue();

    Optional isOptional();
}
