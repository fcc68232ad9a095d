package org.zennoren.plugins.securityapp.investigations.index;

import java.util.List;

import javax.inject.Inject;

import org.graylog2.indexer.indices.Indices;

/**
 * Deletes an investigation's copy of a message (or event) from the given indices of the search
 * cluster. Returns how many documents were deleted.
 */
public class InvestigationsAdapterOS2 implements InvestigationsAdapter {
    private final Indices indices;

    @Inject
    public InvestigationsAdapterOS2(Indices indices) {
        this.indices = indices;
    }

    @Override
    public long deleteInvestigationMessage(String messageId, String... indices) {
        return this.indices.deleteDocument(messageId, List.of(indices));
    }
}
