// Stand-in for the host server's failure handler extension point: the host hands each failure batch
// to every enabled handler that supports it.
package org.zennoren.failure;

public interface FailureHandler {
    void handle(FailureBatch failureBatch);

    boolean supports(FailureBatch failureBatch);

    boolean isEnabled();
}
