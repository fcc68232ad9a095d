// Stand-in for the host server's interface of objects that carry an input type and configuration.
package org.graylog2.inputs;

import java.util.Map;

public interface WithInputConfiguration<T extends WithInputConfiguration<T>> {
    Map<String, Object> configuration();

    String type();

    T withConfiguration(Map<String, Object> configuration);
}
