/*
 * Registers the disk journal preflight check, which is the only check this module adds.
 */
package org.zennoren.forwarder.config;

import org.graylog2.bootstrap.preflight.DiskJournalPreflightCheck;
import org.graylog2.plugin.inject.Graylog2Module;

public class ForwarderPreflightChecksModule extends Graylog2Module {
    @Override
    protected void configure() {
        addPreflightCheck(DiskJournalPreflightCheck.class);
    }
}
