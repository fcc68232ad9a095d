// Stand-in for the host server's IP subnet value: only the members this project calls.
package org.graylog2.utilities;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** A subnet in CIDR notation, e.g. 10.0.0.0/8 or 2001:db8::/32. */
public class IpSubnet {
    private final InetAddress address;
    private final int prefixLength;

    /** Throws UnknownHostException unless cidr is an IP literal, a slash and a prefix length that fits it. */
    public IpSubnet(String cidr) throws UnknownHostException {
        final int slash = cidr.indexOf('/');
        if (slash < 0) {
            throw new UnknownHostException("Not a CIDR address: " + cidr);
        }
        try {
            this.address = InetAddresses.forString(cidr.substring(0, slash));
            this.prefixLength = Integer.parseInt(cidr.substring(slash + 1));
        } catch (IllegalArgumentException e) {
            throw new UnknownHostException("Not a CIDR address: " + cidr);
        }
        if (prefixLength < 0 || prefixLength > address.getAddress().length * 8) {
            throw new UnknownHostException("Invalid prefix length: " + cidr);
        }
    }

    @Override
    public String toString() {
        return InetAddresses.toAddrString(address) + "/" + prefixLength;
    }
}
