// Stand-in for the host server's base of resources that forward requests to other nodes: only the members this project calls.
package org.graylog2.shared.rest.resources;

import javax.ws.rs.core.HttpHeaders;

public abstract class ProxiedResource extends RestResource {
    /** The caller's credentials (the Authorization header), to forward to other nodes; null when absent. */
    public static String authenticationToken(HttpHeaders httpHeaders) {
        return httpHeaders.getHeaderString(HttpHeaders.AUTHORIZATION);
    }
}
