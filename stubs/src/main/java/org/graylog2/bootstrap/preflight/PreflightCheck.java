// Stand-in for the host server's start-up check interface.
package org.graylog2.bootstrap.preflight;

public interface PreflightCheck {
    void runCheck() throws PreflightCheckException;
}
