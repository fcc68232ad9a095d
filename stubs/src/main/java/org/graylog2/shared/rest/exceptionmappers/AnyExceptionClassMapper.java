// Stand-in for the host server's JAX-RS mapper of uncaught exceptions to a 500 JSON error.
package org.graylog2.shared.rest.exceptionmappers;

import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class AnyExceptionClassMapper implements ExceptionMapper<Exception> {
    private static final Logger LOG = LoggerFactory.getLogger(AnyExceptionClassMapper.class);

    @Override
    public Response toResponse(Exception exception) {
        LOG.error("Unhandled exception in REST resource", exception);
        return Response.serverError().type(MediaType.APPLICATION_JSON_TYPE)
                .entity(Map.of("type", "ApiError", "message", String.valueOf(exception.getMessage()))).build();
    }
}
