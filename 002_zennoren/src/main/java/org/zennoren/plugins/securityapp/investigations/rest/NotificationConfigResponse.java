/*
 * JSON reply carrying a single enabled flag for notification configuration.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

record NotificationConfigResponse(@JsonProperty("enabled") boolean enabled) {
}
