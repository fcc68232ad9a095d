/*
 * Wraps a failure together with browser console lines, so that getMessage reports three things at
 * once: the base message, the browser logs or a placeholder, and the cause's message.
 */
package org.zennoren.plugins.report.rest.chromedriver;

import java.util.List;
import java.util.Optional;

public class ChromeDriverException extends Exception {

    private static final String BROWSER_LOGS_PREFIX = "\t[BROWSER]: ";

    private final Optional<List<String>> browserLogs;

    public ChromeDriverException(String message, Optional<List<String>> browserLogs, Throwable cause) {
        super(message, cause);
        this.browserLogs = browserLogs;
    }
        
    @Override  
    public String getMessage(){
        // With logs ["a","b"] the middle reads "\t[BROWSER]: a\n \t[BROWSER]: b". An empty list
        // gives "<EMPTY>" and an absent Optional gives "<UNAVAILABLE>".
        return super.getMessage() + "\n Browser logs: " + browserLogs()
                .map(logs -> logs.isEmpty() ? "<EMPTY>" : annotateBrowserLogs(logs))
                .orElse("<UNAVAILABLE>") + "\nRoot Cause: " +getCause().getMessage();
    }

    private String annotateBrowserLogs(List<String> logs) {
        return BROWSER_LOGS_PREFIX + String.join("\n " + BROWSER_LOGS_PREFIX, logs);
    }

    private Optional<List<String>> browserLogs() {
        return browserLogs;
    }
}
