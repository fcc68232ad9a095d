package org.zennoren.plugins.securityapp.asset.processing;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.graylog2.shared.utilities.StringUtils;

/**
 * Lookup types of the machine asset functions; the input is matched against these names after
 * upper-casing.
 */
public enum MachineAssetType {
    NAME, IP, MAC, HOSTNAME;

    /** "name, ip, mac, hostname", for parameter descriptions and error messages. */
    public static String list() {
        return Arrays.stream(values())
                .map(Enum::toString)
                .map(StringUtils::toLowerCase)
                .collect(Collectors.joining(", "));
    }
}
