package org.zennoren.plugins.report.render;

/**
 * The report page showed a render error; the message is the page's error text.
 */
public class FrontendException extends RuntimeException {
    public FrontendException(String message) {
        super(message);
    }
}
