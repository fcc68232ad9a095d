/*
 * Describes a checksum as an optional hex string plus an algorithm Type, and builds output streams
 * that compute it. Type.wrapStream wraps the target stream in a Guava HashingOutputStream for the
 * chosen algorithm, then in a HashCollectingOutputStream together with the segment metadata. The
 * two of factories build a Checksum from either a HashCode or a type name. Both end in the String
 * overload, which maps any name it does not recognise to NONE.
 */
package org.zennoren.plugins.archive.segment.checksum;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingOutputStream;

import java.io.OutputStream;

import javax.annotation.Nullable;

import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;
import org.zennoren.plugins.archive.segment.checksum.util.NullHashFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties
public abstract class Checksum {
    private static final Logger LOG = LoggerFactory.getLogger(Checksum.class);

    /**
     * A null-checksum resembles the lack of a checksum. It is used whenever no verification check is required,
     * and prevents NPEs in places where a Checksum is required.
     *
     * @return a Checksum containing a null checksum of type NONE.
     */
    public static Checksum nullChecksum() {
        return of(null, Type.NONE);
    }

    @Nullable
    @JsonProperty("checksum")
    public abstract String checksum();

    @JsonProperty("checksum_type")
    public abstract Type type();

    @SuppressWarnings("unused")
    public enum Type {
        NONE,
        CRC32,
        MD5,
        SHA1,
        SHA256;

        /**
         * Returns an {@link OutputStream} that calculates a hash sum and delegates all bytes to {@code outputStream}.
         */
        public OutputStream wrapStream(OutputStream outputStream, SegmentMetadataCollector.Metadata segmentMetadata) {
            final HashingOutputStream hashingOutputStream;
            switch (this) {
                case NONE:
                    // NONE still passes through a HashingOutputStream, using NullHashFunction, so
                    // every type returns the same kind of wrapper.
                    hashingOutputStream = new HashingOutputStream(new NullHashFunction(), outputStream);
                    break;
                case CRC32:
                    hashingOutputStream = new HashingOutputStream(Hashing.crc32(), outputStream);
                    break;
                case MD5:
                    hashingOutputStream = new HashingOutputStream(Hashing.md5(), outputStream);
                    break;
                case SHA1:
                    hashingOutputStream = new HashingOutputStream(Hashing.sha1(), outputStream);
                    break;
                case SHA256:
                    hashingOutputStream = new HashingOutputStream(Hashing.sha256(), outputStream);
                    break;
                default:
                    throw new IllegalStateException("Invalid checksum type");
            }
            // The hashing stream sits inside the collecting stream, so each byte is hashed and
            // then passed on to outputStream.
            return new HashCollectingOutputStream(hashingOutputStream, segmentMetadata);
        }
    }

    public static Checksum of(@Nullable String checksum,
                              String checksumType) {
        Type type;
        try {
            // valueOf is case-sensitive and throws on an unknown name, so a name such as "md5"
            // becomes NONE while the checksum string is still kept. A null checksumType throws
            // NullPointerException instead.
            type = Type.valueOf(checksumType);
        } catch (IllegalArgumentException e) {
            type = Type.NONE;
        }
        switch (type) {
            case NONE:
            case CRC32:
            case MD5:
            case SHA1:
            case SHA256:
                return new AutoValue_Checksum(checksum, type);
            default:
                // this should never happen
                LOG.error("Invalid checksum type: {}. Ignoring checksum.", checksumType);
                return new AutoValue_Checksum(null, type);
        }
    }

    public static Checksum of(HashCode hashCode, Type type) {
        // A null hashCode is accepted and yields a Checksum with a null string of the given type.
        if (type == Type.CRC32 && hashCode != null) {
            // CRC32 hashes are formatted with their byte order reversed.
            final byte[] orig = hashCode.asBytes();
            // Reverses the byte order, e.g. bytes 01 02 03 04 become 04 03 02 01, so the hex
            // string reads "04030201".
            final byte[] reverse = new byte[orig.length];
            for (int i = 0; i < orig.length; i++) {
                reverse[orig.length - i - 1] = orig[i];
            }
            hashCode = HashCode.fromBytes(reverse);
        }
        final String checksum = hashCode == null ? null : hashCode.toString();
        // The String overload gets type.toString(), which is the enum constant's name, so it maps
        // back to the same type.
        return of(checksum, type.toString());
    }
}
