package org.zennoren.forwarder.grpc;

import java.util.Arrays;
import java.util.Optional;

/**
 * The format of a forwarded message payload. toString() is the specifier sent in the request.
 */
public enum PayloadVersion {
    V1("1");

    public static final PayloadVersion CURRENT = V1;

    private final String specifier;

    PayloadVersion(String specifier) {
        this.specifier = specifier;
    }

    public static Optional<PayloadVersion> fromSpecifier(String specifier) {
        return Arrays.stream(values()).filter(version -> version.specifier.equals(specifier)).findFirst();
    }

    @Override
    public String toString() {
        return specifier;
    }
}
