package org.zennoren.plugins.report.render;

/**
 * chromedriver or the browser did not start; carries chromedriver's output.
 */
public class StartupErrorException extends RuntimeException {
    private final String log;

    public StartupErrorException(Exception cause, String log) {
        super("Unable to start the report render engine: " + cause.getMessage() + "\n" + log, cause);
        this.log = log;
    }

    public String getLog() {
        return log;
    }
}
