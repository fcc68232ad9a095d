// Stand-in for the host server's media type constants: only the members this project calls.
package org.graylog2.rest;

import javax.ws.rs.core.MediaType;

public final class MoreMediaTypes {
    public static final MediaType APPLICATION_JSON_TYPE = MediaType.APPLICATION_JSON_TYPE;
    public static final MediaType APPLICATION_NDJSON_TYPE = new MediaType("application", "x-ndjson");
    public static final MediaType TEXT_PLAIN_TYPE = MediaType.TEXT_PLAIN_TYPE;

    private MoreMediaTypes() {
    }
}
