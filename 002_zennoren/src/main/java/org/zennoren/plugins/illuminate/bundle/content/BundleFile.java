/*
 * Pairs a file path inside a bundle with its bytes and is created through Builder. Equality and
 * hashing use the byte contents, not array identity.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.util.Arrays;
import java.util.Objects;

/** One file read from a bundle: its path inside the bundle and its bytes. */
public final class BundleFile {
    private final String fileName;
    private final byte[] data;

    private BundleFile(String fileName, byte[] data) {
        this.fileName = Objects.requireNonNull(fileName, "fileName");
        // build() fails with NullPointerException when either field was never set.
        this.data = Objects.requireNonNull(data, "data");
    }

    public String fileName() {
        return fileName;
    }

    public byte[] data() {
        // The stored array itself is returned, so changes made by a caller show up in this object
        // and in its hash.
        return data;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BundleFile that && fileName.equals(that.fileName) && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        // Content-based like equals, so equal files hash alike.
        return 31 * fileName.hashCode() + Arrays.hashCode(data);
    }

    public static final class Builder {
        private String fileName;
        private byte[] data;

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public BundleFile build() {
            return new BundleFile(fileName, data);
        }
    }
}
