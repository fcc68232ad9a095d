/*
 * Defines the message ID value and converts it to and from a fixed 20-byte layout: eventTs in
 * bytes 0–7, processTs in 8–15, node in 16–17 and sequence in 18–19. toBytes writes this layout
 * big-endian through Guava, and create(ByteBuffer) reads it back in the same order.
 */
package org.zennoren.plugins.archive.uid;

import com.google.common.primitives.Longs;
import com.google.common.primitives.Shorts;

import java.nio.ByteBuffer;

public abstract class MessageId {
    private static final int BYTE_SIZE = 20;

    public abstract long eventTs();

    public abstract long processTs();

    public abstract short node();

    public abstract short sequence();

    public static MessageId create(long eventTs, long processTs, short node, short sequence) {
        return new AutoValue_MessageId(eventTs, processTs, node, sequence);
    }

    public static MessageId create(ByteBuffer buf) {
        // rewind moves the position to 0, so the whole buffer is read even if it was read before.
        // remaining then equals the limit, which must be exactly 20.
        buf.rewind();
        if (buf.remaining() != BYTE_SIZE) {
            throw new IllegalArgumentException("Invalid byte size for message ID buffer!");
        }
        // Java evaluates the arguments left to right, so the reads follow the byte layout. The
        // buffer's byte order must be big-endian to match toBytes.
        return create(buf.getLong(), buf.getLong(), buf.getShort(), buf.getShort());
    }

    public byte[] toBytes() {
        final byte[] bytes = new byte[BYTE_SIZE];
        System.arraycopy(Longs.toByteArray(eventTs()), 0, bytes, 0, 8);
        System.arraycopy(Longs.toByteArray(processTs()), 0, bytes, 8, 8);
        System.arraycopy(Shorts.toByteArray(node()), 0, bytes, 16, 2);
        System.arraycopy(Shorts.toByteArray(sequence()), 0, bytes, 18, 2);
        return bytes;
    }
}
