/*
 * Event carrying the id of a deleted archive configuration.
 */
package org.zennoren.plugins.storage.server;

public record InstantArchivingConfigDeleteEvent(String configId) {
}
