package org.zennoren.plugins.report.render;

import java.util.List;

/**
 * Executables the renderer needs are missing or not executable; one line per problem.
 */
public class ReportingBinariesErrorConditionException extends RuntimeException {
    private final List<String> errors;

    public ReportingBinariesErrorConditionException(List<String> errors) {
        super(String.join(" ", errors));
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}
