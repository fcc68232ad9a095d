// Stand-in for the host server's validation failure: a 400 whose body is the validation result.
package org.graylog2.plugin.rest;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ValidationFailureException extends BadRequestException {
    private final ValidationResult validationResult;

    public ValidationFailureException(ValidationResult validationResult) {
        super("Validation failed: " + validationResult.getErrors(),
                Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(validationResult).build());
        this.validationResult = validationResult;
    }

    public ValidationResult getValidationResult() {
        return validationResult;
    }
}
