// Stand-in for the host server's stored input definition: its id, title, input type and configuration.
package org.graylog2.inputs;

import java.util.Map;

public class Input {
    private final String id;
    private final String title;
    private final String type;
    private final Map<String, Object> configuration;

    public Input(String id, String title, String type, Map<String, Object> configuration) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.configuration = configuration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }
}
