/*
 * Request body naming the archives to restore, with an optional set of streams to limit the
 * restore to.
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public record InstantArchiveRestoreBulkRequest(
        @JsonProperty("archives")
        List<String> archives,
        @Nullable @JsonProperty("stream_filter")
        Set<String> streamFilter
) {
    /**
     * A missing or null "stream_filter" becomes an empty set, so callers never see null here.
     */
    public InstantArchiveRestoreBulkRequest {
        if (streamFilter == null){
            streamFilter = Set.of();
        }
    }
}
