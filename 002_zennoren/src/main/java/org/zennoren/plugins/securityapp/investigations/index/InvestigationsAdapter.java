/*
 * Declares deletion of one message by ID across the given indices, returning a long.
 */
package org.zennoren.plugins.securityapp.investigations.index;

public interface InvestigationsAdapter {
    long deleteInvestigationMessage(String messageId, String... indices);
}
