// Stand-in for the host server's record of one message that failed indexing or processing.
package org.zennoren.failure;

import java.util.Map;

import org.joda.time.DateTime;

public record Failure(FailureType failureType, String failureCause, String failureDetails, DateTime failureTimestamp,
                      String failedMessageId, Map<String, Object> failedMessage) {
}
