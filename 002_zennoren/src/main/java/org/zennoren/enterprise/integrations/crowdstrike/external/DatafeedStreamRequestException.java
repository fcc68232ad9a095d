package org.zennoren.enterprise.integrations.crowdstrike.external;

/** A data feed stream request answered with a non-success status code. */
public class DatafeedStreamRequestException extends Exception {
    private final int code;

    public DatafeedStreamRequestException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
