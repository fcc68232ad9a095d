// Stand-in for the host server's runner of the registered start-up checks (keyed by check class name).
package org.graylog2.bootstrap.preflight;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreflightCheckService {
    private static final Logger LOG = LoggerFactory.getLogger(PreflightCheckService.class);
    private final Map<String, PreflightCheck> checks;

    @Inject
    public PreflightCheckService(Map<String, PreflightCheck> checks) {
        this.checks = checks;
    }

    /** Runs every check; the first failing one throws. */
    public void runChecks() {
        checks.forEach((name, check) -> {
            LOG.info("Running preflight check {}", name);
            check.runCheck();
        });
    }
}
