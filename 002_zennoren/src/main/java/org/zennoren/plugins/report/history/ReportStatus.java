package org.zennoren.plugins.report.history;

/**
 * Outcome of one report generation and delivery, as kept in the report history.
 */
public enum ReportStatus {
    SUCCESS, FAILURE
}
