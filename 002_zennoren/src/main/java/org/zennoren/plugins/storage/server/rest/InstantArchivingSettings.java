/*
 * UI settings payload that exposes one flag, which says whether instant archiving is on.
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

public record InstantArchivingSettings(
        @JsonProperty("instant_archiving_enabled")
        boolean instantArchivingEnabled
) {
}
