// Stand-in for the host server's kinds of message failures.
package org.zennoren.failure;

public enum FailureType {
    INDEXING, PROCESSING
}
