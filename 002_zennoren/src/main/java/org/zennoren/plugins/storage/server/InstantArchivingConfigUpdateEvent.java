/*
 * Event carrying the id of an updated archive configuration.
 */
package org.zennoren.plugins.storage.server;

public record InstantArchivingConfigUpdateEvent(String configId) {
}
