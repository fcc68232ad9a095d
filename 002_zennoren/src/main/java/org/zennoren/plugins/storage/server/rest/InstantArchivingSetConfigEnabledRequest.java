/*
 * Request body for enabling or disabling a set of archiving configurations at once.
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public record InstantArchivingSetConfigEnabledRequest(
        @JsonProperty("config_ids") Set<String> configIds,
        @JsonProperty("enabled") boolean enabled
) {
}
