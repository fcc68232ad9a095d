/*
 * Carries a single enabled flag, read from and written to JSON under the key "enabled".
 */
package org.zennoren.plugins.storage.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

public record IndexSetConfiguration(
        @JsonProperty(IndexSetConfiguration.ENABLED)
        boolean enabled
) {

    public static final String ENABLED = "enabled";
}
