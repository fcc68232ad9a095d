package org.zennoren.plugins.securityapp.sigma;

import org.graylog2.shared.utilities.StringUtils;

/**
 * An exception thrown when there is an error parsing a Sigma rule.
 */
public class SigmaRuleParsingException extends Exception {

    private final static String PREFIX = "Error parsing Sigma rule source.";

    /**
     * Every message is prefixed, so callers rethrow these instead of wrapping them again.
     */
    public SigmaRuleParsingException(String message) {
        super(StringUtils.f("%s %s", PREFIX, message));
    }
}
