// Stand-in for the host server's batch of failures of one kind, handed to the failure handlers.
package org.zennoren.failure;

import java.util.List;

public record FailureBatch(FailureType type, List<Failure> failures) {
}
