/*
 * Unchecked exception whose message is built by inserting the given investigation name into the
 * PREFIX template with f.
 */
package org.zennoren.plugins.securityapp.investigations;

import static org.graylog2.shared.utilities.StringUtils.f;

public class ArchivedInvestigationException extends RuntimeException {
    private static final String PREFIX = "Cannot make changes to archived investigation [%s].";

    public ArchivedInvestigationException(final String investigationName) {
        super(f(PREFIX, investigationName));
    }
}
