// Stand-in for the host server's failure handling settings: only the members this project calls.
package org.zennoren.failure;

public interface FailureHandlingConfiguration {
    boolean keepFailedMessageDuplicate();

    boolean submitProcessingFailures();
}
