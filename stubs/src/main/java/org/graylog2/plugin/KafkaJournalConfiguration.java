// Stand-in for the host server's message journal settings: only the journal directory.
package org.graylog2.plugin;

import com.github.joschi.jadconfig.Parameter;

import java.nio.file.Path;

import org.graylog2.configuration.PathConfiguration;

public class KafkaJournalConfiguration {
    @Parameter("message_journal_dir")
    private Path messageJournalDir = PathConfiguration.DEFAULT_DATA_DIR.resolve("journal");
}
