// Stand-in for the host server's raw (not yet decoded) message as it is written to the journal.
package org.graylog2.plugin.journal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RawMessage {
    private final byte[] payload;
    private final String remoteAddress;
    private final String sourceInputId;
    private final DateTime timestamp;

    public RawMessage(byte[] payload, String remoteAddress, String sourceInputId, DateTime timestamp) {
        this.payload = payload;
        this.remoteAddress = remoteAddress;
        this.sourceInputId = sourceInputId;
        this.timestamp = timestamp;
    }

    /** A message received now, from no remote address and no input yet. */
    public RawMessage(byte[] payload) {
        this(payload, "", "", DateTime.now(DateTimeZone.UTC));
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getSourceInputId() {
        return sourceInputId;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public byte[] encode() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(remoteAddress);
            out.writeUTF(sourceInputId);
            out.writeLong(timestamp.getMillis());
            // Lays out the remote address, the input id, the timestamp in milliseconds and then
            // the payload through DataOutputStream, unlike the host server, which encodes the
            // message as a protocol buffer; decode reads back this same layout.
            out.write(payload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static RawMessage decode(byte[] encoded) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded))) {
            final String remoteAddress = in.readUTF();
            final String sourceInputId = in.readUTF();
            final DateTime timestamp = new DateTime(in.readLong(), DateTimeZone.UTC);
            return new RawMessage(in.readAllBytes(), remoteAddress, sourceInputId, timestamp);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
