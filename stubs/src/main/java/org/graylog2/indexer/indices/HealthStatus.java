// Stand-in for the host server's index health states.
package org.graylog2.indexer.indices;

public enum HealthStatus {
    RED, YELLOW, GREEN
}
