/*
 * Round-trips a fully populated UfsStatus through its protobuf wire bytes and checks that the
 * parsed copy is equal, keeps its xattr map entry and still reports its nested file status. A
 * second test checks that bytes which do not form a valid message are refused with
 * InvalidProtocolBufferException.
 */
package garsabex.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UfsStatusTest {
    @Test
    void serialisedStatusParsesBackEqual() throws Exception {
        final UfsStatus status = UfsStatus.newBuilder()
                .setName("report.csv")
                .setIsDirectory(false)
                .setLastModifiedTimeMs(1700000000000L)
                .setOwner("alice")
                .setGroup("staff")
                .setMode(0644)
                .putXattr("user.tag", ByteString.copyFromUtf8("blue"))
                .setUfsFullPath("/data/report.csv")
                .setUfsFileStatus(UfsFileStatus.getDefaultInstance())
                .build();

        final UfsStatus parsed = UfsStatus.parseFrom(status.toByteArray());

        assertEquals(status, parsed);
        assertEquals("blue", parsed.getXattrMap().get("user.tag").toStringUtf8());
        // A message field set even to its default instance is recorded as present and written as
        // an empty nested message, so its presence survives the round trip.
        assertTrue(parsed.hasUfsFileStatus());
    }

    @Test
    void badBytesAreRefused() {
        assertThrows(InvalidProtocolBufferException.class,
                () -> UfsStatus.parseFrom(new byte[]{(byte) 0x0a, (byte) 0x05, 'a'}));
    }
}
