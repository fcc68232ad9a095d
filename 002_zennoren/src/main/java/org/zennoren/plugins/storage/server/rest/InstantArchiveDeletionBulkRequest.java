/*
 * Request body listing the archives to delete, read from the JSON key "archives".
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record InstantArchiveDeletionBulkRequest(
        @JsonProperty("archives")
        List<String> archives
) {
}
