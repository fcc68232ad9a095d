package org.zennoren.plugins.storage.server.archive;

import java.time.Instant;

/**
 * Holds a table's earliest and latest timestamps and its record count.
 */
public record TableStatistics(Instant minTimestamp, Instant maxTimestamp, Long recordCount) {
}
