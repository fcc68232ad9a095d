// Stand-in for the host server's IP helper: only the members this project calls.
package org.graylog2.utilities;

import java.net.UnknownHostException;
import java.util.Optional;

public class ReservedIpChecker {
    /** The subnet for a CIDR string, empty for anything else (a plain address included). */
    public static Optional<IpSubnet> stringToSubnet(String cidr) {
        try {
            return Optional.of(new IpSubnet(cidr));
        } catch (UnknownHostException e) {
            return Optional.empty();
        }
    }
}
