package org.zennoren.enterprise.integrations.salesforce.external;

/** Salesforce refused a call because the org's API request limit is used up (not retried). */
public class RequestLimitExceededException extends Exception {
    public RequestLimitExceededException() {
        super("Salesforce API request limit exceeded");
    }
}
