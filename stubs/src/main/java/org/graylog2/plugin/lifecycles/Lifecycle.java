// Stand-in for the host server's node lifecycle states: only the members this project calls.
package org.graylog2.plugin.lifecycles;

public enum Lifecycle {
    STARTING, RUNNING, HALTING
}
