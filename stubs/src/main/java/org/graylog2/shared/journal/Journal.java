// Stand-in for the host server's disk message journal: an append-only file of entries and the committed offset.
package org.graylog2.shared.journal;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Entries are numbered from 0 in write order. After a restart, reading resumes after the committed offset.
 */
@Singleton
public class Journal {
    private final Path committedFile;
    private final DataOutputStream out;
    private final RandomAccessFile reader;
    private long nextOffset;
    private long readOffset;
    private long committedOffset = -1;

    @Inject
    public Journal(@Named("message_journal_dir") Path journalDir) throws IOException {
        Files.createDirectories(journalDir);
        final Path file = journalDir.resolve("messages.journal");
        committedFile = journalDir.resolve("committed.offset");
        if (Files.exists(committedFile)) {
            committedOffset = Long.parseLong(Files.readString(committedFile).trim());
        }
        out = new DataOutputStream(new FileOutputStream(file.toFile(), true));
        reader = new RandomAccessFile(file.toFile(), "r");
        long readPosition = 0;
        try {
            while (true) {
                final int length = reader.readInt();
                reader.skipBytes(length);
                if (nextOffset++ == committedOffset) {
                    readPosition = reader.getFilePointer();
                    readOffset = nextOffset;
                }
            }
        } catch (EOFException endOfJournal) {
            reader.seek(readPosition);
        }
    }

    /** Appends an entry and returns its offset. */
    public synchronized long write(byte[] payload) {
        try {
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return nextOffset++;
    }

    /** Up to maximumCount entries after the ones read before; empty when there are none. */
    public synchronized List<JournalReadEntry> read(long maximumCount) {
        final List<JournalReadEntry> entries = new ArrayList<>();
        try {
            while (entries.size() < maximumCount && readOffset < nextOffset) {
                final byte[] payload = new byte[reader.readInt()];
                reader.readFully(payload);
                entries.add(new JournalReadEntry(readOffset++, payload));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    public synchronized void markJournalOffsetCommitted(long offset) {
        if (offset <= committedOffset) {
            return;
        }
        committedOffset = offset;
        try {
            Files.writeString(committedFile, Long.toString(offset));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized long getCommittedOffset() {
        return committedOffset;
    }

    public static class JournalReadEntry {
        private final long offset;
        private final byte[] payload;

        public JournalReadEntry(long offset, byte[] payload) {
            this.offset = offset;
            this.payload = payload;
        }

        public long getOffset() {
            return offset;
        }

        public byte[] getPayload() {
            return payload;
        }
    }
}
