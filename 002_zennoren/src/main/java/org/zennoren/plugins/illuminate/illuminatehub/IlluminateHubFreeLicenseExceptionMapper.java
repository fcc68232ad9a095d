package org.zennoren.plugins.illuminate.illuminatehub;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import java.util.Map;

/** Turns a hub download refused for lack of an Enterprise licence into 402 with the reason. */
@Provider
public class IlluminateHubFreeLicenseExceptionMapper implements ExceptionMapper<IlluminateHubFreeLicenseExceptionMapper.FreeLicenseException> {
    @Override
    public Response toResponse(FreeLicenseException exception) {
        return Response.status(Response.Status.PAYMENT_REQUIRED)
                .type(MediaType.APPLICATION_JSON_TYPE)
                .entity(Map.of("type", "ApiError", "message", exception.getMessage()))
                .build();
    }

    /** The hub content needs an Enterprise licence; free installations may only list it. */
    public static class FreeLicenseException extends RuntimeException {
        public FreeLicenseException(String message) {
            super(message);
        }
    }
}
