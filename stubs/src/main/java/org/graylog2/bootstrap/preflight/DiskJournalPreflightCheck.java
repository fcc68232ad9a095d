// Stand-in for the host server's start-up check of the message journal directory.
package org.graylog2.bootstrap.preflight;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

public class DiskJournalPreflightCheck implements PreflightCheck {
    private final Path journalDir;

    @Inject
    public DiskJournalPreflightCheck(@Named("message_journal_dir") Path journalDir) {
        this.journalDir = journalDir;
    }

    /** The directory must exist (it is created here if it can be) and be writable. */
    @Override
    public void runCheck() throws PreflightCheckException {
        try {
            Files.createDirectories(journalDir);
        } catch (IOException e) {
            throw new PreflightCheckException("Unable to create journal directory <" + journalDir + ">", e);
        }
        if (!Files.isWritable(journalDir)) {
            throw new PreflightCheckException("Journal directory <" + journalDir + "> is not writable");
        }
    }
}
