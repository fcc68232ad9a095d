// Stand-in for the host server's retention strategy settings base: stored with its class name.
package org.graylog2.indexer.retention;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "type")
public interface RetentionStrategyConfig {
}
