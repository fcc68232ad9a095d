/*
 * Implements Guava's HashFunction so that code expecting a checksum can run unchanged when none is
 * wanted. Every hash method and every hasher it creates ignore their input and return one shared
 * constant. bits() reports the width of that constant.
 */
package org.zennoren.plugins.archive.segment.checksum.util;

import com.google.common.hash.Funnel;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A hash function that hashes nothing: every input gives the same one-byte zero hash. Used for the
 * checksum type NONE.
 */
public class NullHashFunction implements HashFunction {
    /**
     * Built once and returned by every method and hasher, so no call allocates a new hash.
     */
    private static final HashCode NULL_HASH = HashCode.fromBytes(new byte[1]);

    @Override
    public Hasher newHasher() {
        return new NullHasher();
    }

    @Override
    public Hasher newHasher(int expectedInputSize) {
        // The size hint is ignored because nothing is buffered.
        return newHasher();
    }

    @Override
    public HashCode hashInt(int input) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashLong(long input) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashBytes(byte[] input) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashBytes(byte[] input, int off, int len) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashBytes(ByteBuffer input) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashUnencodedChars(CharSequence input) {
        return NULL_HASH;
    }

    @Override
    public HashCode hashString(CharSequence input, Charset charset) {
        return NULL_HASH;
    }

    @Override
    public <T> HashCode hashObject(T instance, Funnel<? super T> funnel) {
        return NULL_HASH;
    }

    @Override
    public int bits() {
        // Matches the one-byte length of NULL_HASH, as Guava expects bits() to equal the hash
        // length in bits.
        return 8;
    }

    /**
     * Each put method stores nothing and returns itself, so chained calls work and cost nothing.
     */
    private static class NullHasher implements Hasher {
        @Override public Hasher putByte(byte b) { return this; }
        @Override public Hasher putBytes(byte[] bytes) { return this; }
        @Override public Hasher putBytes(byte[] bytes, int off, int len) { return this; }
        @Override public Hasher putBytes(ByteBuffer bytes) { return this; }
        @Override public Hasher putShort(short s) { return this; }
        @Override public Hasher putInt(int i) { return this; }
        @Override public Hasher putLong(long l) { return this; }
        @Override public Hasher putFloat(float f) { return this; }
        @Override public Hasher putDouble(double d) { return this; }
        @Override public Hasher putBoolean(boolean b) { return this; }
        @Override public Hasher putChar(char c) { return this; }
        @Override public Hasher putUnencodedChars(CharSequence charSequence) { return this; }
        @Override public Hasher putString(CharSequence charSequence, Charset charset) { return this; }
        @Override public <T> Hasher putObject(T instance, Funnel<? super T> funnel) { return this; }
        /**
         * Returns the shared constant, so results from different hashers compare equal.
         */
        @Override public HashCode hash() { return NULL_HASH; }
    }
}
